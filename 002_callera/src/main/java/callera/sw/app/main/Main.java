package callera.sw.app.main;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;

import callera.app.actions.Actions;
import callera.app.lnf.Fonts;
import callera.app.lnf.LnfInstaller;
import callera.app.main.AnimationManager;
import callera.core.Config;
import callera.core.SWC;
import callera.core.api.tasks.TaskManager;
import callera.core.loc.LanguagePack;
import callera.core.log.LogManager;
import callera.sw.app.actions.SWActions;
import callera.sw.app.editors.SWEditorProviders;
import callera.sw.app.ext.net.ExtensionRepositoryManager;
import callera.sw.app.tasks.SwingTaskManager;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.platform.LaunchConfigurations;

/**
 * Starts the editor with its main window. The working folder must be the install folder.
 */
public final class Main
{
	private Main()
	{
	}

	public static void main(String[] args) throws Exception
	{
		LogManager.initialize("prefs" + File.separator + "log4j.xml", false, Level.INFO);
		LogViewer.initAppender();
		Config.initialize(true);
		LanguagePack.get();

		// The services a game needs, as the command line sets them up, then the GUI's own.
		CliGameLoader.prepareCallera();
		prepareServices();

		SwingUtilities.invokeAndWait(() -> showMainWindow(new SWApp()));
		SwingUtilities.invokeLater(() -> SW.get().getApp().appStarting());

		new MemoryWatcher();
	}

	/**
	 * The GUI's own task manager, the resources' editors, the extension repositories and the
	 * launch configurations the Run menu and toolbar are built from.
	 */
	public static void prepareServices()
	{
		SWEditorProviders.register();
		SWC.set(ExtensionRepositoryManager.class, new ExtensionRepositoryManager());
		SWC.set(TaskManager.class, new SwingTaskManager());
		SWC.set(AnimationManager.class, new AnimationManager());
		LaunchConfigurations launchConfigurations = new LaunchConfigurations();
		launchConfigurations.loadDefault();
		SWC.set(LaunchConfigurations.class, launchConfigurations);
	}

	/**
	 * Installs the look and feel, then builds and shows the main window of the application, with
	 * the welcome tab. Called on the event thread.
	 */
	public static SW showMainWindow(SWApp app)
	{
		LnfInstaller.install();
		// The fonts follow the look and feel just installed.
		SWC.set(Fonts.class, new Fonts());
		LogViewer.initFrame();

		app.loadActions(new Actions());
		SWActions.setActiveProject(null);

		SW sw = new SW(app);
		app.appIniting();
		sw.setVisible(true);
		return sw;
	}
}
