package callera.test;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListItem;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import callera.app.center.create.CreateNewDialog;
import callera.app.doc.IWorkspace;
import callera.app.lnf.Fonts;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.IdeMode;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.lib.ProjectManager;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.core.log.LogManager;
import callera.core.platform.BuildRecord;
import callera.core.platform.GameBuilder;
import callera.core.platform.config.QuickTestConfig;
import callera.sw.app.center.GameCenter;
import callera.sw.app.center.GameLibrary;
import callera.sw.app.doc.Workspace;
import callera.sw.app.main.LogViewer;
import callera.sw.app.main.Main;
import callera.sw.app.main.SW;
import callera.sw.app.main.SWApp;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.MasterWriter;
import callera.sw.core.tasks.OpenGameTask;
import callera.sw.core.tasks.PreloadProjectCacheTask;

/**
 * Prepares the program in the test JVM as its launchers do, in a fresh workspace of its own, and
 * opens the sample games of the test data (src/test/resources/games) there. Surefire starts each
 * test class in its own JVM with the install folder as working folder, since Config, logging and
 * the services are set up once per process.
 */
public final class Harness
{
	/** The plain sample game of the test data. */
	public static final String SAMPLE = "Sample Game";

	private static Path home;
	private static Boolean gui;

	private Harness()
	{
	}

	/**
	 * Has the program take a copy of install/ as its install folder (Locations.INSTALL_FOLDER, read
	 * from user.dir once), without the files named (paths inside install/), for a test of a missing
	 * or changed install file. Call it first, before the program's classes load; relative paths
	 * (the logging setup) still read install/, and {@link #repo()} answers the copy's parent.
	 */
	public static Path installCopy(String... leaveOut)
	{
		Path install = Path.of(System.getProperty("user.dir")).toAbsolutePath();
		try
		{
			Path base = Path.of(System.getProperty("user.home"));
			Files.createDirectories(base);
			Path copy = Files.createTempDirectory(base, "install");
			List<Path> left = Stream.of(leaveOut).map(install::resolve).toList();
			org.apache.commons.io.FileUtils.copyDirectory(install.toFile(), copy.toFile(), f -> !left.contains(f.toPath()));
			System.setProperty("user.dir", copy.toString());
			return copy;
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * A fresh home folder for this JVM (under the surefire HOME), laid out as Locations lays out a
	 * workspace under HOME: the workspace is home/stencylworks. The test JVM's locations are set to
	 * it; {@link #runCli} runs with it as HOME.
	 */
	public static synchronized Path home()
	{
		if(home == null)
		{
			try
			{
				Path base = Path.of(System.getProperty("user.home"));
				Files.createDirectories(base);
				home = Files.createTempDirectory(base, "home");
			}
			catch(IOException e)
			{
				throw new UncheckedIOException(e);
			}
			String ws = home.resolve("stencylworks").toString();
			LocationProvider.define(Locations.CALLERA_LIBRARY.key(), ws);
			LocationProvider.define(Locations.WS_PREFS.key(), ws + "/prefs");
			LocationProvider.define(Locations.WS_LOGS.key(), ws + "/logs");
			LocationProvider.define(Locations.CALLERA_APPCACHE.key(), home + "/.local/share/callera");
			LocationProvider.define(Locations.CALLERA_GLOBALAPPCACHE.key(), home + "/.local/share/callera");
		}
		return home;
	}

	/** The workspace's games folder. */
	public static File games()
	{
		home();
		return LocationProvider.DefaultLocations.getFile(Locations.WS_GAMES);
	}

	/**
	 * Sets the program up as the command line does before it opens a game: text mode, logging from
	 * install/prefs/log4j.xml, Config with the workspace, the language pack and the services of
	 * CliGameLoader.prepareCallera. The licence counts as accepted.
	 */
	public static synchronized void prepare()
	{
		prepare(false);
	}

	/**
	 * Sets the program up as Main does before it builds the main window: logging, the log viewer's
	 * appender, Config, the language pack, the services of CliGameLoader.prepareCallera, the
	 * editors, the extension repositories, the GUI's task manager, the animation manager and the
	 * launch configurations.
	 */
	public static synchronized void prepareGui()
	{
		prepare(true);
	}

	private static void prepare(boolean withGui)
	{
		if(gui != null)
		{
			if(gui != withGui)
				throw new IllegalStateException("prepared already " + (gui ? "with" : "without") + " the GUI");
			return;
		}
		home();
		if(!withGui)
			IdeMode.useTextMode();
		LogManager.initialize("prefs" + File.separator + "log4j.xml", false, Level.INFO);
		if(withGui)
			LogViewer.initAppender();
		Config.initialize(true);
		CoreConfig.GLOBAL_EULA.set(false);
		LanguagePack.get();
		CliGameLoader.prepareCallera();
		if(withGui)
			Main.prepareServices();
		gui = withGui;
	}

	/**
	 * Builds and shows the main window as Main does (look and feel, actions, the window, appIniting:
	 * the welcome tab). appStarting (licence dialog, sign-in) is left to the test:
	 * {@code SwingUtilities.invokeLater(() -> SW.get().getApp().appStarting())}.
	 *
	 * @param eulaAccepted false to have the licence dialog show on appStarting
	 */
	public static SW startGui(boolean eulaAccepted)
	{
		return startGui(eulaAccepted, SWApp::new);
	}

	/** {@link #startGui(boolean)} with the application makeApp makes (an SWApp that records a call, say). */
	public static SW startGui(boolean eulaAccepted, Supplier<SWApp> makeApp)
	{
		prepareGui();
		if(!eulaAccepted)
			CoreConfig.GLOBAL_EULA.set(true);
		return Edt.call(() -> Main.showMainWindow(makeApp.get()));
	}

	/** {@link #startGui(boolean)} with the licence accepted. */
	public static SW startGui()
	{
		return startGui(true);
	}

	/**
	 * Copies a game of the test data (src/test/resources/games/NAME) into the workspace's games
	 * folder, replacing an earlier copy, and returns its folder there.
	 */
	public static File copyGame(String name)
	{
		try
		{
			Path from = Path.of(Harness.class.getResource("/games/" + name).toURI());
			Path to = games().toPath().resolve(name);
			if(Files.exists(to))
				org.apache.commons.io.FileUtils.deleteDirectory(to.toFile());
			try(Stream<Path> files = Files.walk(from))
			{
				for(Path p : (Iterable<Path>) files::iterator)
				{
					Path target = to.resolve(from.relativize(p).toString());
					if(Files.isDirectory(p))
						Files.createDirectories(target);
					else
						Files.copy(p, target);
				}
			}
			return to.toFile();
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch(URISyntaxException | NullPointerException e)
		{
			throw new IllegalArgumentException("no test game " + name, e);
		}
	}

	/**
	 * Opens a game of the workspace with OpenGameTask, as the command line and the welcome tab
	 * do, after {@link #prepare()} (unless prepared already) and copying it from the test data when
	 * the workspace lacks it. It is the active project afterwards; close it with
	 * CliGameLoader.closeGame().
	 */
	public static Game openGame(String name)
	{
		if(gui == null)
			prepare();
		if(!games().toPath().resolve(name).toFile().isDirectory())
			copyGame(name);
		OpenGameTask task = new OpenGameTask(StringUtils.stripEnd(Locations.getGameLocation(name), "\\/"));
		TaskResult result = TaskManager.await(task);
		if(result != TaskResult.SUCCESS || task.getGame() == null)
			throw new AssertionError("Opening " + name + ": " + result);
		return task.getGame();
	}

	/**
	 * Opens a game of the workspace in the started main window as the welcome tab does
	 * (SWApp.tryOpenProject), copying it from the test data when the workspace lacks it, and waits
	 * until its game center shows.
	 */
	public static Game openGameInGui(String name)
	{
		if(!games().toPath().resolve(name).toFile().isDirectory())
			copyGame(name);
		Edt.run(() -> SW.get().getApp().tryOpenProject(name));
		String gameCenter = LanguagePack.get().get("gamecenter.title");
		Edt.waitFor("the game center of " + name, () -> ProjectManager.getActiveProject() instanceof Game g && g.getName().equals(name)
			&& ((Workspace) SWC.get(Workspace.class)).getDocument(gameCenter) != null);
		return (Game) ProjectManager.getActiveProject();
	}

	/**
	 * Points the program at the toolchain stand-in (stubs/toolchain) as the global app cache, as the
	 * README's setting does, and has the game interface server listen on the loopback address only.
	 */
	public static void useToolchain()
	{
		home();
		LocationProvider.define(Locations.CALLERA_GLOBALAPPCACHE.key(), repo().resolve("stubs/toolchain").toString());
		CoreConfig.LOCALHOST_ONLY_TESTING.set(true);
	}

	/**
	 * From now on, the text of every log message (rendered, any logger and level), in order.
	 */
	public static List<String> captureLog()
	{
		List<String> lines = new CopyOnWriteArrayList<>();
		Logger.getRootLogger().addAppender(new AppenderSkeleton()
		{
			@Override
			protected void append(LoggingEvent event)
			{
				lines.add(event.getRenderedMessage());
			}

			@Override
			public boolean requiresLayout()
			{
				return false;
			}

			@Override
			public void close()
			{
			}
		});
		return lines;
	}

	/**
	 * Saves the game and builds it the test config's way, as Test Game does before it starts the
	 * game (the game interface server is loaded first, as the build's game config names its port).
	 */
	public static BuildRecord build(Game game, QuickTestConfig config)
	{
		GameInterfaceServer.load();
		GameBuilder builder = config.platform.getGameBuilder(game, config.getBuildConfig());
		TaskResult result = TaskManager.await("Build " + game.getName(), task ->
		{
			MasterWriter.save(task, SWC.get(IWorkspace.class) instanceof IWorkspace w ? w.getAllOpenedResources() : Set.of(), game);
			task.runSubTask(builder.getName(), builder::runTask);
		});
		if(result != TaskResult.SUCCESS)
			throw new AssertionError("Building " + game.getName() + ": " + result);
		return builder.getBuildRecord();
	}

	/** The repository's root folder (the working folder is install/). */
	public static Path repo()
	{
		return Path.of(System.getProperty("user.dir")).toAbsolutePath().getParent();
	}

	/**
	 * Saves the game open in the main window as the Save button does (SWApp.saveProject, with the
	 * resources of the open tabs) and waits for the end of the save.
	 */
	public static void saveGameInGui()
	{
		TaskResult result = Edt.call(() -> SW.get().getApp().saveProject()).waitForResult();
		if(result != TaskResult.SUCCESS)
			throw new AssertionError("Saving: " + result);
	}

	/**
	 * Closes the game open in the main window as File > Close Game does when the changes are not
	 * saved (once the background cache preload ended), and opens it again from its files as the
	 * welcome tab does.
	 */
	public static Game reopenGameInGui()
	{
		String name = ProjectManager.getActiveProject().getName();
		closeGameInGui();
		return openGameInGui(name);
	}

	/**
	 * Closes the game open in the main window, if any, as File > Close Game does when the changes
	 * are not saved (once the background cache preload ended).
	 */
	public static void closeGameInGui()
	{
		if(ProjectManager.noProjectOpened())
			return;
		Edt.run(() -> SWC.get(TaskManager.class).waitForTask(PreloadProjectCacheTask.class, "Loading Cache",
			() -> SwingUtilities.invokeLater(() -> SW.get().getApp().closeGame())));
		Edt.waitFor("the game closed", ProjectManager::noProjectOpened);
	}

	/**
	 * Creates a resource in the game center as a user does: picks the page of the game library
	 * (its label, such as "Fonts"), clicks Create New and names it. Returns it once its editor's
	 * tab shows.
	 */
	public static EditableResource createResourceInGui(String page, String name)
	{
		GameCenter center = showLibraryPage(page);
		Edt.clickLater(Edt.button(center, LanguagePack.get().get("library.menu.create")));
		CreateNewDialog dialog = Edt.waitForWindow(CreateNewDialog.class, d -> true);
		Edt.run(() -> Edt.find(dialog, JTextField.class).setText(name));
		Edt.clickLater(Edt.button(dialog, LanguagePack.get().get("globals.ok")));
		return waitForEditor(name);
	}

	/**
	 * Opens a resource of the game center's page (its label, such as "Fonts") as a user does:
	 * selects it there and clicks Edit. Returns it once its editor's tab shows.
	 */
	public static EditableResource openResourceInGui(String page, String name)
	{
		GameCenter center = showLibraryPage(page);
		Edt.run(() -> center.getCurrentPage().setSelected(center.getCurrentPage().getProject().getResources(center.getCurrentPage().getResourceType())
			.stream().filter(r -> r.getName().equals(name)).findFirst().orElseThrow()));
		Edt.clickLater(Edt.button(center, LanguagePack.get().get("library.menu.edit")));
		return waitForEditor(name);
	}

	/** The editor of the document shown in the main window's tabs. */
	public static Container currentEditor()
	{
		return Edt.call(() -> (Container) SWC.get(Workspace.class).getCurrentComponent());
	}

	private static GameCenter showLibraryPage(String page)
	{
		Workspace workspace = SWC.get(Workspace.class);
		Edt.run(() -> workspace.setActiveDocument(LanguagePack.get().get("gamecenter.title")));
		GameLibrary library = Edt.find(SW.get(), GameLibrary.class);
		Edt.run(() ->
		{
			for(SourceListCategory category : library.getSourceListModel().getCategories())
				for(SourceListItem item : category.getItems())
					if(item.getText().equals(page))
						library.getSourceList().setSelectedItem(item);
		});
		return Edt.find(SW.get(), GameCenter.class);
	}

	private static EditableResource waitForEditor(String name)
	{
		Workspace workspace = SWC.get(Workspace.class);
		Edt.waitFor("the editor of " + name, () -> workspace.getCurrentDocument() != null && workspace.getCurrentDocument().getName().equals(name)
			&& ((Component) workspace.getCurrentComponent()).isShowing());
		return Edt.call(() -> workspace.getCurrentDocument().getResource());
	}

	/** The outcome of {@link #runCli}. */
	public record Run(int exitCode, String out, String err)
	{
	}

	/**
	 * Runs {@code callera -cli ARGS} as the launcher does (callera.sw.cli.Cli in a JVM of its own,
	 * install/ as working folder) with this JVM's home as HOME, so it sees the same workspace.
	 */
	public static Run runCli(String... args)
	{
		List<String> cmd = new ArrayList<>();
		cmd.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		for(String a : ManagementFactory.getRuntimeMXBean().getInputArguments())
			if(a.startsWith("--add-") || a.startsWith("--enable-native-access"))
				cmd.add(a);
		cmd.add("-Duser.home=" + home());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("callera.sw.cli.Cli");
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(new File(System.getProperty("user.dir")));
		pb.environment().put("HOME", home().toString());
		pb.environment().put("XDG_CONFIG_HOME", home().resolve(".config").toString());
		pb.environment().remove("XDG_DATA_HOME");
		try
		{
			File out = File.createTempFile("cli", ".out", home().toFile());
			File err = File.createTempFile("cli", ".err", home().toFile());
			Process p = pb.redirectOutput(out).redirectError(err).start();
			if(!p.waitFor(120, TimeUnit.SECONDS))
			{
				p.destroyForcibly();
				throw new AssertionError("callera -cli " + String.join(" ", args) + " did not end: " + Files.readString(out.toPath()) + Files.readString(err.toPath()));
			}
			return new Run(p.exitValue(), Files.readString(out.toPath(), StandardCharsets.UTF_8), Files.readString(err.toPath(), StandardCharsets.UTF_8));
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new AssertionError(e);
		}
	}
}
