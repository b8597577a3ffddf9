package callera.app.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import callera.app.actions.Actions;
import callera.app.api.resources.CreateNewProviders;
import callera.app.comp.Prompt;
import callera.app.misc.LaunchBrowser;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.CompletedTaskHandle;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskResult;
import callera.core.lib.IProject;
import callera.core.lib.ProjectManager;
import callera.core.lib.ResourceType;
import callera.core.loc.LanguagePack;

/**
 * The application: the start sequence calls loadActions, then appIniting before the main window
 * shows and appStarting once it shows; appClosing is asked when the user quits.
 */
public abstract class App
{
	private static final Logger log = Logger.getLogger(App.class);

	/**
	 * Registers the application's actions and binds their listeners.
	 */
	public abstract void loadActions(Actions actions);

	public abstract void appIniting();

	public abstract void appStarting();

	/**
	 * Asks to quit; the application calls exit() once it may close.
	 */
	public abstract void appClosing();

	/**
	 * Saves the open project with what its editors hold.
	 */
	public abstract TaskHandle saveProject();

	/**
	 * Asks whether to save the open project first. The handle is SUCCESS with no project open,
	 * on "don't save" and once saved; CANCELED on cancel, so what is chained on it is skipped.
	 */
	public TaskHandle promptToSaveProject(String title, String text, String saveText, String noSaveText)
	{
		if (ProjectManager.noProjectOpened())
			return new CompletedTaskHandle("", TaskResult.SUCCESS);

		Choice choice = Prompt.showYesNoCancelPrompt(title, text, saveText, noSaveText, LanguagePack.get().get("globals.cancel"));
		if (choice == Choice.YES)
			return saveProject();
		return new CompletedTaskHandle("", choice == Choice.NO ? TaskResult.SUCCESS : TaskResult.CANCELED);
	}

	/**
	 * Asks for a new resource of the type in the project, then opens it.
	 */
	public void createNew(IProject project, ResourceType type)
	{
		CreateNewProviders.create(project, type);
	}

	/**
	 * Ends the program.
	 */
	public void exit()
	{
		System.exit(0);
	}

	/**
	 * Opens a web address in the browser. An address without a scheme names a page of the local
	 * help, such as "scratch/0.html".
	 */
	public static void showWebpage(String url)
	{
		if (!url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
		{
			File page = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "help", "help", "en", "html", "main", url);
			url = page.toURI().toString();
		}
		LaunchBrowser.openExternalURL(url.replace(" ", "%20"));
	}

	/**
	 * Starts the program again with the command line it was started with, then ends this run.
	 */
	public static void restart()
	{
		ProcessHandle.Info info = ProcessHandle.current().info();
		if (info.command().isEmpty())
		{
			log.error("Cannot restart: the command line of this run is unknown.");
			return;
		}

		List<String> command = new ArrayList<>();
		command.add(info.command().get());
		info.arguments().ifPresent(args -> command.addAll(List.of(args)));
		try
		{
			new ProcessBuilder(command).inheritIO().start();
		}
		catch (IOException e)
		{
			log.error("Cannot restart: " + e.getMessage(), e);
			return;
		}
		System.exit(0);
	}
}
