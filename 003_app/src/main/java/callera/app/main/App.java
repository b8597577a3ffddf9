package callera.app.main;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import callera.app.actions.Actions;
import callera.app.misc.LaunchBrowser;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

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
