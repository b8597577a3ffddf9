/*
 * Acts as the application controller for the Callera editor: it reacts to start-up and shutdown,
 * wires every menu and toolbar action to its handler, and drives the project life cycle from
 * opening through saving, converting, renaming and closing. Opening a game replaces the welcome
 * tab with the game center tab and starts a background cache preload. Closing waits for that
 * preload, then tears down tabs, extensions and file monitoring before the welcome tab returns.
 * The fields gameCenter, forgeCenter and welcomeCenter mirror which of those tabs currently exist,
 * and most show and close methods keep them in step with the workspace. Build, publish and
 * authentication work runs as TaskManager tasks, and any follow-up UI step is posted back to the
 * Swing thread.
 */
package callera.sw.app.main;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.app.ToolsetConfig;
import callera.app.actions.Actions;
import callera.app.comp.Prompt;
import callera.app.comp.dg.MessageDialog;
import callera.app.doc.IWorkspace;
import callera.app.lnf.Theme;
import callera.app.log.LogTasks;
import callera.app.main.AnimationManager;
import callera.app.main.App;
import callera.app.main.AppActions;
import callera.app.main.AppCapabilities;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.automation.PaletteBlocksGenerator;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.CompletedTaskHandle;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.api.tasks.TaskRunOption;
import callera.core.ext.ExtensionManager;
import callera.core.ext.app.AppExtension;
import callera.core.io.FileHelper;
import callera.core.io.Loader;
import callera.core.lib.IProject;
import callera.core.lib.ProjectBuilder;
import callera.core.lib.ProjectManager;
import callera.core.lib.resource.EditableResource;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.sys.FileMonitor;
import callera.core.util.JRE;
import callera.core.util.OS;
import callera.core.util.Util;
import callera.core.util.net.WindowsFirewallHelper;
import callera.sw.app.actions.SWActions;
import callera.sw.app.center.GameCenter;
import callera.sw.app.dg.AuthenticateDialog;
import callera.sw.app.dg.CallDialog;
import callera.sw.app.dg.EULADialog;
import callera.sw.app.dg.FindAllDialog;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.dg.IntroDialog;
import callera.sw.app.dg.OpenResourceDialog;
import callera.sw.app.dg.RenameGameDialog;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.font.ReadjustBitmapFontLineHeights;
import callera.sw.app.editors.game.GameSettingsDialog;
import callera.sw.app.editors.game.settings.GamePropertiesDialog;
import callera.sw.app.ext.ExtensionCP;
import callera.sw.app.ext.net.ExtensionRepositoryBrowser;
import callera.sw.app.forge.ForgeCenter;
import callera.sw.app.git.GitLogWindow;
import callera.sw.app.issues.IssuesWindow;
import callera.sw.app.lists.game.GameItemRenderer;
import callera.sw.app.lists.game.GameListModel;
import callera.sw.app.lists.game.KitListModel;
import callera.sw.app.prefs.LaunchConfigurationsWindow;
import callera.sw.app.prefs.PreferencesDialog;
import callera.sw.app.tasks.ImportGameTask;
import callera.sw.app.tasks.OpenResourceTask;
import callera.sw.app.util.comp.GenericImageDialog;
import callera.sw.app.util.mbs.MBSTools;
import callera.sw.app.welcome.WelcomeCenter;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.KitFileWriter;
import callera.sw.core.lib.game.MasterWriter;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.TerminalLauncher;
import callera.sw.core.platform.VSCode;
import callera.sw.core.platform.VisualStudio;
import callera.sw.core.platform.hxcpp.HXCPP;
import callera.sw.core.platform.xcode.XCode;
import callera.sw.core.tasks.AuthenticateTask;
import callera.sw.core.tasks.CleanProjectTask;
import callera.sw.core.tasks.ExportProjectTask;
import callera.sw.core.tasks.OpenGameTask;
import callera.sw.core.tasks.PreloadProjectCacheTask;
import callera.sw.core.tasks.UpdateLanguageTask;
import callera.sw.core.util.ComponentUtil;
import callera.sw.core.util.GameCrusher;
import callera.sw.core.util.GameFormatter;
import callera.sw.core.util.GitSupport;

public class SWApp extends App
{	
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(SWApp.class);
	
	/**
	 * Non-null only while the game center tab is built; forceGameCenterToClose resets it to null.
	 */
	private GameCenter gameCenter;
	/**
	 * Created lazily by showForgeCenter and reset to null when the forge tab is force-closed or
	 * refreshed.
	 */
	private ForgeCenter forgeCenter;
	/**
	 * Set by showWelcomeCenter and cleared when a game opens; showNewProjectDialog treats null as
	 * "a game is open".
	 */
	private WelcomeCenter welcomeCenter;
	
	/**
	 * Built on first use and then reused, so the dialog keeps its state between displays.
	 */
	private PreferencesDialog preferencesDialog;

	public PreferencesDialog getPreferencesDialog()
	{
		if(preferencesDialog == null)
			preferencesDialog = new PreferencesDialog(MainWindow.get());
		
		return preferencesDialog;
	}
	
	public GameCenter getGameCenter()
	{
		return gameCenter;
	}
	
	public WelcomeCenter getWelcomeCenter()
	{
		return welcomeCenter;
	}
	
	public JMenu getEditMenu()
	{
		// The edit and view menu helpers below all delegate to the menu owned by the SW singleton.
		return SW.get().getMenu().getEditMenu();
	}
	
	public void unmountEditMenu()
	{
		// Strips every item so a document can repopulate the menu with its own entries.
		getEditMenu().removeAll();
	}
	
	public void populateEditMenu(JMenu menu)
	{
		SW.get().getMenu().populateEditMenu(menu);
	}
	
	public JMenu getViewMenu()
	{
		return SW.get().getMenu().getViewMenu();
	}
	
	public void unmountViewMenu()
	{
		getViewMenu().removeAll();
	}
	
	public void populateViewMenu(JMenu menu)
	{
		SW.get().getMenu().populateViewMenu(menu);
	}

	public void appIniting()
	{
		// The welcome tab is in place before appStarting shows the EULA or the sign-in prompts.
		showWelcomeCenter();
	}
	
	public void appStarting() 
	{
		// The EULA gate runs first; refusing it ends the application before any path, Wayland or
		// authentication checks.
		if(Session.instance().showEULA())
		{
			String northTitle = lang.get("eula.about");
			String southTitle = lang.get("eula.online", "https://www.toolsite.example/about/eula/");
			
			String content;
			try
			{
				content = FileHelper.readFileToString(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "eula.html"));
			}
			catch(IOException e)
			{
				content = "<html><body style='padding:10px; margin:0px; background:#ffffff; font-family:CalleraFont;'><span style='color:#222222;'><h1>" + lang.get("eula.missing") + "</h1><h2>" + lang.get("eula.missing.i", "<a style='color:#336699;' target='_blank' href='https://www.toolsite.example/about/eula/'>https://www.toolsite.example/about/eula/</a>") + "</h2></span></body></html>";
			}
			
			EULADialog d = new EULADialog
			(
				MainWindow.get(),
				northTitle,
				southTitle,
				content
			);
			
			// A result of 0 means acceptance; the acceptance flags and time are written and
			// persisted right away, so the dialog is not shown again.
			if(d.getResult() == 0)
			{
				CoreConfig.GLOBAL_EULA.set(false);
				CoreConfig.GLOBAL_EULA_TIME.set(Util.now());
				CoreConfig.GLOBAL_EULA_SUBMITTED.set(false);
				Config.instance().save();
			}
			
			else
			{
				MessageDialog.showGenericDialog
				(
					lang.get("eula.error.refuse"), 
					lang.get("eula.error.refuse.i")
				);
				
				// Any other result, including closing the dialog, is treated as a refusal and
				// quits.
				exit(); 
			}
		}
		
		if(OS.isUnixLike())
		{
			String installPath = LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER);
			
			// Only parentheses trigger the warning; the path is also logged so it shows up in
			// support logs.
			if(installPath.contains("(") || installPath.contains(")"))
			{
				log.warn("Callera Install Path: " + installPath);
				MessageDialog.showWarningDialog("Callera's install path contains special characters.", "Callera may be unable to compile games if it's path contains '(' or ')'. Move Callera or change the path to enable game compiling.");
			}
		}

		if(OS.isLinuxOnNativeWayland())
		{
			MessageDialog.showWarningDialog("Wayland Detected", "Native Wayland is untested. Please run Callera on XWayland or X11 instead.");
		}
		
		boolean canAuthenticate = CoreConfig.PREFS_AUTH.getOrDefault(true);
		// A stored username other than empty or "a" (the value signOut writes) counts as a saved
		// login, so authentication runs silently in the background.
		if(canAuthenticate && !Session.instance().getUsername().isEmpty() && !Session.instance().getUsername().equals("a"))
		{
			log.debug("Silent Authentication.");
			tryToAuthenticate(TaskRunOption.RUN_IN_BACKGROUND);
		}
		else 
		{
			log.debug("Non-silent Authentication.");
			// With no saved login the sign-in button is shown and the user group is reset to 3 and
			// saved before a foreground authentication attempt.
			SW.get().getToolbar().showSignIn();
			CoreConfig.USERGROUP.set(3);
			Config.instance().save();
			tryToAuthenticate();
		}

		// Launch configuration menus are rebuilt after authentication has been started.
		LaunchConfigurations.refreshMenus();
	}
	
	@Override
	public void appClosing()
	{		
		log.info("Attempting to quit out of Callera.");

		// With nothing open there is nothing to lose, so the app closes without a prompt.
		if(ProjectManager.noProjectOpened())
		{
			appClosed();
			return;
		}

		Choice result = Prompt.showYesNoCancelPrompt(lang.get("globals.confirmgameclose"), lang.get("globals.confirmchanges.lost"), lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"));
		
		if(result == Choice.YES)
		{
			// Closing waits for the save to succeed; a failed save leaves the app running.
			saveProject().onSuccess(this::appClosed);
		}
		
		else if(result == Choice.NO)
		{	
			appClosed();
		}
		
		//Otherwise, do nothing.
	}
	
	public void appClosed() 
	{
		// Extensions get their unload hook before issues and window size are saved and the process
		// exits.
		log.debug("Destroying extensions.");
		ExtensionManager em = SWC.get(ExtensionManager.class);
		em.tryCallHook(AppExtension::onUnload);

		SW.get().getIssues().saveToFile(LocationProvider.DefaultLocations.getFile(Locations.WS_ISSUES));
		
		log.debug("Performing final close.");
		// The current window size is stored so the next launch can restore it.
		ToolsetConfig.APP_WIDTH.set(SW.get().getWidth());
		ToolsetConfig.APP_HEIGHT.set(SW.get().getHeight());
		Config.instance().save();
		
		log.info("Exiting...");
		exit();
	}

	public void loadActions(Actions actionManager)
	{
		AppActions actions = AppActions.get();
		// The shared actions are loaded into the manager first, so each action below exists when a
		// listener is attached to it.
		actions.loadActions(actionManager);
		
		actions.newProject.addListener((e) -> showNewProjectDialog());
		actions.newResource.addListener((e) -> createNew(ProjectManager.getActiveProject(), SWResourceTypes.scene));
		actions.projectSettings.addListener((e) -> showProjectSettings(ProjectManager.getActiveProject(), null));
		actions.closeProject.addListener((e) -> promptToCloseProject());
		actions.saveProject.addListener((e) -> saveProject());
		actions.saveProjectAs.addListener((e) -> saveAs(ProjectManager.getActiveProject()));
		actions.exportProject.addListener((e) ->
		{
			// With no project open, export is handed to the welcome center instead of exporting
			// the active project.
			if(ProjectManager.noProjectOpened())
				welcomeCenter.export();
			else
			{
				// The export task starts only after the save prompt ends in success, which
				// includes choosing not to save.
				promptToSaveProject(lang.get("globals.asksavegame"), lang.get("export.confirm"), lang.get("export.save"), lang.get("export.nosave"))
					.onSuccess(() ->
					{
						IProject project = ProjectManager.getActiveProject();
						new ExportProjectTask(project.getLocation(), project.getName()).begin();
					});
			}
		});
		// Kit conversion runs only if the save prompt succeeds; cancelling skips it.
		actions.saveProjectAsKit.addListener((e) -> trySaveProject(lang.get("globals.confirmgame"))
			.onSuccess(this::convertKit));
		actions.reloadDocument.addListener((e) -> reloadCurrentDocument());
		actions.openAppPreferences.addListener((e) -> showPrefs());
		actions.openAppFeedback.addListener((e) -> {});
		actions.authSignIn.addListener((e) -> showSignIn());
		actions.authSignOut.addListener((e) -> signOut());
		actions.runProject.addListener((e) ->
		{
			QuickTestConfig testConfig = SW.get().getToolbar().getPreviewTestConfig();
			// Running needs a test configuration picked in the toolbar; without one the action
			// only logs an error.
			if(testConfig == null)
			{
				log.error("No test config selected");
				return;
			}

			// A fresh mutable map is passed because saveAndBuild may add launch parameters to it.
			saveAndBuild(testConfig, new HashMap<>());
		});
		actions.updateApp.addListener((e) -> tryUpdate());
		actions.updateLanguages.addListener((e) -> tryUpdateLanguage());
		actions.cleanProjectUnused.addListener((e) -> cleanupUnusedFiles());
		actions.exitApp.addListener((e) -> appClosing());
		actions.showForge.addListener((e) -> showForgeCenter(true));
		actions.showHelp.addListener((e) -> showHelp());
		actions.openCallForHelp.addListener((e) -> showCallDialog());
		actions.showChat.addListener((e) -> showWebpage("https://www.toolsite.example/chat/"));
		actions.showWiki.addListener((e) -> showHelp());
		actions.showCrashCourse.addListener((e) -> showGettingStarted());
		actions.showFaq.addListener((e) -> showHelp());
		actions.showMobileFaq.addListener((e) -> showMobileHelp());
		actions.showJavadoc.addListener((e) -> showAPI());
		actions.showAbout.addListener((e) -> showAbout());
		actions.importResource.addListener((e) -> SW.get().importResource());
		actions.openResource.addListener((e) -> new OpenResourceDialog(MainWindow.get(), true).start());
		actions.closeDocument.addListener((e) -> SWC.get(Workspace.class).closeCurrentDocument());
		actions.importProject.addListener((e) -> ImportGameTask.importGameWithFileChooser());
		actions.toggleRunFpsMonitor.addListener((e) ->
		{
			// Each run toggle flips its flag and saves the config; the running game is updated
			// only when auto-update is on and the game interface server is already loaded.
			CoreConfig.RUN_MONITOR.set(!CoreConfig.RUN_MONITOR.get());
			Config.instance().save();

			if(Session.instance().isGCIAutoupdateEnabled() && SWC.loaded(GameInterfaceServer.class))
				SWC.get(GameInterfaceServer.class).sendGameConfig();
		});
		actions.toggleRunDebugDraw.addListener((e) ->
		{
			CoreConfig.PREVIEW_DEBUG_DRAW.set(!CoreConfig.PREVIEW_DEBUG_DRAW.get());
			Config.instance().save();

			if(Session.instance().isGCIAutoupdateEnabled() && SWC.loaded(GameInterfaceServer.class))
				SWC.get(GameInterfaceServer.class).sendGameConfig();
		});
		actions.toggleRunAutoUpdate.addListener((e) ->
		{
			ToolsetConfig.PREFS_GCI_AUTOUPDATE.set(!ToolsetConfig.PREFS_GCI_AUTOUPDATE.get());
			Config.instance().save();
		});
		actions.toggleRunGciLog.addListener((e) ->
		{
			CoreConfig.USE_GCI_LOGGING.set(!CoreConfig.USE_GCI_LOGGING.get());
			Config.instance().save();

			if(Session.instance().isGCIAutoupdateEnabled() && SWC.loaded(GameInterfaceServer.class))
				SWC.get(GameInterfaceServer.class).sendGameConfig();
		});
		actions.openRunConfigs.addListener((e) -> new LaunchConfigurationsWindow());
		actions.find.addListener((e) -> FindAllDialog.get());
		actions.cleanProjectCache.addListener((e) ->
				TaskManager.runTask(new CleanProjectTask(Game.getActiveGame()))
				.onSuccess(SwingUtilities::invokeLater, () -> MessageDialog.showGenericDialog("Project Cleaned", "The cached files were deleted succesfully.")));
		actions.openGameController.addListener((e) -> {
			// When the server is already loaded, the controller window opens directly; otherwise a
			// task checks the firewall and loads the server, then opens the window on the Swing
			// thread.
			if(SWC.loaded(GameInterfaceServer.class))
			{
				GameWindows.get(Game.getActiveGame()).makeGameControllerVisible();
			}
			else
			{
				TaskManager.runTask("Load Game Controller", task ->
				{
					checkFirewall(task);
					GameInterfaceServer.load();
				}).onSuccess(SwingUtilities::invokeLater, () -> GameWindows.get(Game.getActiveGame()).makeGameControllerVisible());
			}
		});
		actions.adjustBmFontLineHeights.addListener((e) -> ReadjustBitmapFontLineHeights.run(Game.getActiveGame()));
		actions.publishProject.addListener((e) -> {});
		actions.reinstallVisualStudio.addListener((e) -> VisualStudio.reinstallVisualStudio());
		actions.launchXcode.addListener((e) -> {
			// A flag is recorded before Xcode is launched.
			ToolsetConfig.ONCE_LAUNCH_XCODE.set(true);
			XCode.launch();
		});
		actions.openProjectInVscode.addListener(e -> {
			// VS Code opening needs the generated project folder, which exists only after a build.
			if(new File(Locations.getHXProjectDir(ProjectManager.getActiveProject())).exists())
				TaskManager.runTask(VSCode.openProject(Game.getActiveGame()));
			else
				MessageDialog.showErrorDialog("Can't open project", "The game needs to be built first before its output can be modified in VS Code.");
		});
		actions.openProjectMbsExplorer.addListener((e) -> MBSTools.open());
		actions.generateBlockRefs.addListener((e) -> PaletteBlocksGenerator.run(Game.getActiveGame()));
		actions.openThemeSwitcher.addListener((e) ->
				new ThemeSwitcher());
		
		actions.initializeProjectGitRepo.addListener((e) ->
				TaskManager.runTask(GitSupport.initializeRepository(Game.getActiveGame())));
		
		actions.openProjectInGitGui.addListener((e) ->
				GitSupport.openRepository(Game.getActiveGame()));
		
		actions.logGitRepo.addListener((e) ->
				new GitLogWindow(Game.getActiveGame()));

		actions.commitAllChangesToGitRepo.addListener((e) ->
				TaskManager.runTask(GitSupport.commitAll(Game.getActiveGame(), true)));
		
		actions.fetchGitRepo.addListener((e) ->
				TaskManager.runTask(GitSupport.fetchChanges(Path.of(Game.getActiveGame().getLocation()))));
		
		actions.pullGitRepo.addListener((e) ->
				TaskManager.runTask(GitSupport.pullChanges(Path.of(Game.getActiveGame().getLocation()))));
		
		actions.pushGitRepo.addListener((e) ->
				TaskManager.runTask(GitSupport.pushChanges(Path.of(Game.getActiveGame().getLocation()))));
		
		actions.reformatProject.addListener((e) ->
				TaskManager.runTask("Reformat Project", task ->
					GameFormatter.formatGame(Game.getActiveGame())));
		
		actions.openIssuesWindow.addListener((e) ->
				new IssuesWindow(new ArrayList<>(Game.getActiveGame().getIssues().list), Game.getActiveGame().getIssues(), List.of()));
			
		actions.openProjectInTerminal.addListener((e) -> {
			TaskManager.runTask(TerminalLauncher.launchTerminalForGame(Game.getActiveGame()));
		});
		actions.generateLogs.addListener((e) -> LogTasks.generateLogs());
		actions.toggleLogViewerVisibility.addListener((e) -> LogViewer.setVisible(!LogViewer.isVisible()));
		actions.clearLogs.addListener((e) -> LogTasks.cleanLogs());
		actions.openAppInstallFolder.addListener((e) -> 
				FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER), FileHelper.RevealAction.OPEN));
		actions.openGlobalDataFolder.addListener((e) ->
				FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_GLOBALAPPCACHE), FileHelper.RevealAction.OPEN));
		actions.openAppComponentsFolder.addListener((e) ->
		{
			// Component links are gathered into a temporary folder before it is revealed; an
			// IOException is rethrown unchecked, so the folder is then not opened.
			String versionedLocalData = LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_TEMP, "component-links");
			try {
				ComponentUtil.gatherComponentLinks(Path.of(versionedLocalData));
			} catch (IOException e1) {
				throw new RuntimeException(e1);
			}
			FileHelper.revealInExplorer(versionedLocalData, FileHelper.RevealAction.OPEN);
		});
		actions.openAppWorkspaceFolder.addListener((e) -> 
				FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getLocation(Locations.CALLERA_LIBRARY), FileHelper.RevealAction.OPEN));
		actions.openProjectFolder.addListener((e -> 
				FileHelper.revealInExplorer(ProjectManager.getActiveProject().getFile(), FileHelper.RevealAction.OPEN)));
		
		actions.openHxcppCCacheSettings.addListener(e -> HXCPP.setup());
		
		
		actions.goToPreviousTab.addListener(e -> SWC.get(Workspace.class).prevDocument());
		actions.goToNextTab.addListener(e -> SWC.get(Workspace.class).nextDocument());
		
		actions.toggleAppToolbarVisibility.addListener(e -> { 
			// The new toolbar visibility is stored in the config but not saved here; it is
			// persisted on the next config save, such as at shutdown.
			SW.get().getToolbar().setVisible(!SW.get().getToolbar().isVisible());
			ToolsetConfig.APP_TOOLBAR.set(SW.get().getToolbar().isVisible());
		});
		
		actions.openAppExtensionManager.addListener(e -> new ExtensionCP());
		actions.openExtensionExplorer.addListener(e -> new ExtensionRepositoryBrowser(false));
		actions.toggleExtensionUpdateNotify.addListener(e -> {
			ToolsetConfig.EXTENSION_UPDATES_NOTIFY.set(!ToolsetConfig.EXTENSION_UPDATES_NOTIFY.get());
			Config.instance().save();
		});
		actions.showCredits.addListener(e -> FileHelper.revealInExplorer(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "data", "licenses"), FileHelper.RevealAction.OPEN));
	}

	public static void showGettingStarted()
	{
		// Every modal helper pairs preShowDialog with postShowDialog in a finally block, so the
		// modal state stays balanced even if the dialog throws.
		ModalManager.preShowDialog();
		try
		{
			new IntroDialog(MainWindow.get());
		}
		finally
		{
			ModalManager.postShowDialog();
		}
	}
	
	public static void showHelp()
	{
		showWebpage("https://www.toolsite.example/help/");
	}
	
	public static void showHelpPage(String name)
	{
		// The page name is appended as a path segment of the help page address, for example
		// "crash-course" in showCrashCourse.
		showWebpage("https://www.toolsite.example/help/view/" + name + "/");
	}

	public static void showCrashCourse()
	{
		showHelpPage("crash-course");
	}

	public static void showMobileHelp()
	{
		showHelpPage("xcode-ios-troubleshoot");
	}

	public static void showAPI()
	{
		showWebpage("https://www.toolsite.example/developers/api/");
	}
	
	public TaskHandle saveProject()
	{
		// Saves the active project with every resource currently open in the workspace and returns
		// the save task handle, so callers can chain onSuccess.
		return ProjectManager.getActiveProject().save(SWC.get(IWorkspace.class).getAllOpenedResources());
	}
	
	public void saveProject(Task task, IProject project)
	{
		// Variant for callers already inside a task: the save runs as part of that task instead of
		// starting its own.
		project.save(task, SWC.get(IWorkspace.class).getAllOpenedResources());
	}

	public void showNewProjectDialog()
	{
		ModalManager.preShowDialog();
		
		try
		{
			// welcomeCenter is null while a game is open, so a new project cannot be created then.
			if(welcomeCenter == null)
			{
				MessageDialog.showErrorDialog(lang.get("dg.game.new.error"), lang.get("dg.game.new.error.game.open"));
				return;
			}
			
			// The welcome center's current page decides whether a new game or a new kit is
			// created.
			if(!welcomeCenter.isOnKitPage())
				GamePropertiesDialog.showNewGameDialog(MainWindow.get());
			else
				GamePropertiesDialog.showNewKitDialog(MainWindow.get());
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}
	}

	public void showProjectSettings(IProject project, String startPage)
	{
		ModalManager.preShowDialog();
		
		try
		{
			// The project is cast to Game, so only Game projects are supported here.
			GameSettingsDialog.showGameSettings(MainWindow.get(), (Game)project, startPage);
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}
	}
	
	public void tryOpenProject(String gameName)
	{
		// Null or empty names are rejected before any location lookup.
		if(gameName == null || gameName.isEmpty())
			throw new IllegalArgumentException();
		
		// Trailing slashes and backslashes are stripped from the location, for example "games/My
		// Game/" becomes "games/My Game".
		String url = StringUtils.stripEnd(Locations.getGameLocation(gameName), "\\/");
		
		OpenGameTask openGameTask = new OpenGameTask(url);
		TaskManager.runTask(openGameTask)
			.onSuccess(SwingUtilities::invokeLater, () -> openedGame(openGameTask.getGame()));
	}
	
	public boolean isOpeningResource(EditableResource toLoad)
	{
		// Identity comparison: only a running open task for this exact resource object matches.
		return SWC.get(TaskManager.class).hasRunningTask((task) ->
		{
			return (task instanceof OpenResourceTask) && ((OpenResourceTask)task).getResourceToLoad() == toLoad;
		});
	}
	
	public TaskHandle tryOpenResource(EditableResource toLoad, boolean isNew)
	{
		return TaskManager.runTask(new OpenResourceTask(SWC.get(IWorkspace.class), toLoad, isNew));
	}
	
	public TaskHandle trySaveProject(String smallText)
	{
		// Callers chain on onSuccess, so the result must be SUCCESS when there is nothing to save
		// or the user declines, and CANCELED when the action should be abandoned.
		if(ProjectManager.noProjectOpened())
			return new CompletedTaskHandle("", TaskResult.SUCCESS);
		
		else if(ToolsetConfig.PREFS_AUTOSAVE.get())
			return saveProject();
		
		else
		{	
			Choice result = Prompt.showYesNoCancelPrompt(lang.getAbbreviated("globals.confirmgame", ProjectManager.getActiveProject().getName()), smallText, lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"));

			if(result == Choice.YES)
				return saveProject();
			
			else if(result == Choice.NO)
			{	
				return new CompletedTaskHandle("", TaskResult.SUCCESS);
			}
			
			else
			{	
				return new CompletedTaskHandle("", TaskResult.CANCELED);
			}
		}
	}
	
	public void promptToCloseProject()
	{
		// Closing waits for any running cache preload started by openedGame, so the project is not
		// unloaded while it is still being read.
		Runnable closeGameAfterPreload = () -> 
		{
			SWC.get(TaskManager.class)
				.waitForTask(PreloadProjectCacheTask.class, "Loading Cache", this::closeGame);
		};
		
		Choice result = Prompt.showYesNoCancelPrompt(lang.get("globals.confirmgameclose"), lang.get("globals.confirmchanges.lost"), lang.get("globals.save"), lang.get("globals.nosave"), lang.get("globals.cancel"));
		// With YES the game closes only after the save succeeds; cancel leaves the game open.
		if(result == Choice.YES)
			saveProject().onSuccess(closeGameAfterPreload);
			
		else if(result == Choice.NO)
			closeGameAfterPreload.run();
			
		//Otherwise, do nothing.
	}
	
	public void cleanupUnusedFiles()
	{
		Game game = Game.getActiveGame();
		
		// Cleanup runs on the calling thread and the success message is shown right after it
		// returns.
		if(Prompt.showYesCancelPrompt(lang.getAbbreviated("crusher.prompt", game.getName()), lang.get("crusher.prompt.i"), lang.get("globals.continue"), lang.get("globals.nocontinue")) == Choice.YES)
		{
			GameCrusher.crushGame(game);
			MessageDialog.showGenericDialog("", lang.get("crusher.success"));
		}
	}
	
	public void convertKit()
	{
		Game game = Game.getActiveGame();
		// The current kit state decides the direction of the conversion and which confirmation
		// text is used.
		boolean isKit = game.isKit();

		String msg = isKit ? lang.getAbbreviated("globals.confirmkittogame", game.getName()) : lang.getAbbreviated("globals.confirmgametokit", game.getName());

		Choice response = Prompt.showYesCancelPrompt
		(
			msg,
			"",
			lang.get("globals.continue"),
			lang.get("globals.cancel")
		);

		if(response == Choice.YES)
		{
			try 
			{
				File gameXML = game.getFile("game.xml");
				String msg2 = "";
				
				Document doc = FileHelper.readXMLFromFile(gameXML);
				Element element = doc.getDocumentElement();

				// Game to kit: the kit attribute and kit file are written, the in-memory flag is
				// set, and game.xml is rewritten before the project is saved.
				if(!isKit)
				{
					element.setAttribute("kit", "true");
					
					KitFileWriter.write(game);	
					game.setKit(true);
					
					msg2 = lang.get("globals.success.gametokit", game.getName());
					FileHelper.writeXMLToFile(doc, gameXML);
					saveProject();
				}

				else
				{
					// Kit to game changes anything only if kit.xml is actually deleted; otherwise
					// just an error message is prepared.
					boolean deleted = FileHelper.delete(game.getFile("kit.xml"));
				
					if(deleted)
					{
						element.setAttribute("kit", "false");
						game.setKit(false);

						msg2 = lang.get("globals.success.kittogame", game.getName());
						FileHelper.writeXMLToFile(doc, gameXML);
						saveProject();
					}

					else
						msg2 = lang.get("errors.save.kittogame", game.getName());
				}

				// The menu label is taken from the game's state after the attempt, so a failed
				// deletion leaves the kit label in place.
				if(game.isKit())
					SW.get().getMenu().convertKitText(lang.get("menu.file.kittogame"));
				else
					SW.get().getMenu().convertKitText(lang.get("menu.file.gametokit"));
				MessageDialog.showGenericDialog("", msg2);
			}

			catch(IOException e)
			{
				// An XML read or write failure is only logged; no message is shown to the user.
				log.error(e.getMessage(), e);
			}
		}
	}

	public void reloadCurrentDocument()
	{
		if(ProjectManager.noProjectOpened())	return;

		// The flag is set before the prompt, so the confirmation appears only once even if the
		// user declines; after that, reloads happen without asking.
		if(!ToolsetConfig.RELOAD_FIRST_TIME.get())
		{
			ToolsetConfig.RELOAD_FIRST_TIME.set(true);
			
			Choice result = Prompt.showYesCancelPrompt(lang.get("globals.reload.title"), lang.get("globals.reload.msg"), lang.get("globals.reload.yes"), lang.get("globals.reload.no"));
		
			if(result == Choice.YES)
				SWC.get(IWorkspace.class).reloadCurrentDocument();
		}
		
		else
			SWC.get(IWorkspace.class).reloadCurrentDocument();
	}
	
	private void openedGame(Game game)
	{
		//Listen for changes to animations
		for(EditableSprite sprite: game.getResources(EditableSprite.class))
		{
			for(EditableAnimation animation: sprite.getAnimations())
				SWC.get(AnimationManager.class).addListener(animation);
		}
		
		// The welcome tab is closed before the game center tab is added, and the game center is
		// then made the active document.
		forceWelcomeCenterToClose();
		
		showGameCenter();
		
		//Update title
		SW.get().setAppTitle(game.getName());
		
		//Set project for actions
		SWActions.setActiveProject(game);
		SW.get().getToolbar().activeGameUpdated(game);

		//Update Kit Menu
		if(game.isKit())
		{
			SW.get().getMenu().convertKitText(lang.get("menu.file.kittogame"));
		}
		
		else
		{
			SW.get().getMenu().convertKitText(lang.get("menu.file.gametokit"));
		}
		
		if(SWC.get(AppCapabilities.class).forgeEnabled())
			forceForgeCenterToRefresh();		
		
		SWC.get(Workspace.class).setActiveDocument(lang.get("gamecenter.title"));
		
		// Focus goes to the game center's list so keyboard navigation works right away.
		gameCenter.getCurrentPage().getList().requestFocusInWindow();
		
		LaunchConfigurations.refreshMenus();
		
		if(!game.isKit())
		{
			// For games (not kits), a help folder shipped with the game is copied into the scratch
			// help area and its index.txt is renamed to index before the first page is shown.
			File helpDir = game.getFile("help");
			String scratchDir = LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER, "help", "help", "en", "html", "main", "scratch");
			
			if(helpDir.exists())
			{
				FileHelper.copyDirectory(helpDir, new File(scratchDir));
				new File(scratchDir + "/index.txt").renameTo(new File(scratchDir + "/index"));
				App.showWebpage("scratch/0.html");
			}
		}
		
		// Cache preloading starts last and runs in the background; promptToCloseProject waits for
		// this task before closing.
		TaskManager.runTask(new PreloadProjectCacheTask(game), TaskRunOption.RUN_IN_BACKGROUND);
	}

	public void closeGame()
	{
		if(ProjectManager.noProjectOpened())
			return;
		
		IProject project = ProjectManager.getActiveProject();
		
		// The workspace is reset, then force-close is enabled only around closeAll, so tab closes
		// outside this method behave normally.
		SWC.get(Workspace.class).reset();
		
		//Force-close any tabs that are still open
		SWC.get(Workspace.class).setForceClose(true);
		SWC.get(Workspace.class).closeAll();
		SWC.get(Workspace.class).setForceClose(false);

		// The game and forge tabs are closed explicitly because the game center tab is
		// uncloseable.
		forceGameCenterToClose();
		if(SWC.get(AppCapabilities.class).forgeEnabled())
			forceForgeCenterToClose();
		
		// The find dialog is disposed only if it was ever created, so checking does not build one.
		if(FindAllDialog.isLoaded())
		{
			FindAllDialog findAllDialog = FindAllDialog.get();
			findAllDialog.closeAllTabs();
			findAllDialog.setVisible(false);
			findAllDialog.dispose();
		}
		
		SWActions.setActiveProject(null);
		SW.get().getToolbar().activeGameUpdated(null);
		
		// Extensions are notified before file monitoring stops and the project is unloaded, while
		// the project is still intact.
		SWC.get(ExtensionManager.class).tryCallHook(project, AppExtension::onGameClosed);

		FileMonitor.close(project);
		
		project.unload();
		
		ProjectManager.closeProject(project);

		GameWindows.unload((Game) project);
		
		((Game) project).getGameImageWriter().clearCache();
		
		// The welcome tab returns only after the project is closed, because showWelcomeCenter adds
		// the tab only when no project is open.
		showWelcomeCenter();
		
		SW.get().setAppTitle("");
		
		SW.get().repaint();
		
	}
	
	public void saveAs(IProject project)
	{
		ModalManager.preShowDialog();

		try
		{
			String oldName = project.getName();
			String chosenName;
			// The rename dialog repeats until a name that differs from the current one ignoring
			// case is chosen; a null result means the user cancelled.
			while(true) {
				chosenName = RenameGameDialog.show(MainWindow.get(), oldName);
				if(chosenName == null) return;
				if(chosenName.equalsIgnoreCase(oldName)) {
					MessageDialog.showWarningDialog
							(lang.get("dg.game.rename.samename.warning"),
									lang.get("dg.game.rename.samename.warning.i"));
				} else break;
			}

			String newName = chosenName;
			GameListModel list = new GameListModel();

			// Kits share the games folder, so a kit's name is taken.
			if(new KitListModel(true, true).contains(newName))
			{
				MessageDialog.showErrorDialog(lang.get("actor.warning.name"), "");
				return;
			}

			if(list.contains(newName))
			{
				if(Prompt.showYesCancelPrompt(lang.getAbbreviated("globals.replace.game", newName), "") != Choice.YES)
					return;
			}

			// The current project is saved first; on success its folder is copied to the new
			// name's location, renamed in memory, and saved again there.
			saveProject().onSuccess(() ->
			{
				FileHelper.copyDirectory(new File(Locations.getGameLocation(oldName)),
					new File(Locations.getGameLocation(newName)));

				log.debug("Finalizing the rename / save as.");

				project.setName(newName);
				SW.get().setAppTitle(newName);
				saveProject();
			});
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}
	}
	
	public void showSignIn()
	{
		// A dialog result of 0 means the user confirmed; the entered credentials are persisted and
		// authentication is retried.
		AuthenticateDialog dg = new AuthenticateDialog(MainWindow.get());
		int result = dg.getResult();
		
		if(result == 0)
		{
			CoreConfig.USERNAME.set(dg.getUsername());
			CoreConfig.PASSWORD.set(dg.getPassword());
			Config.instance().save();
			tryToAuthenticate();
		}
	}
	
	public void tryToAuthenticate(TaskRunOption... options)
	{
		AuthenticateTask authenticateTask = new AuthenticateTask();
		
		// The listener fires when the task finishes; with no results nothing happens, otherwise
		// success or another sign-in prompt is posted to the Swing thread.
		TaskManager.runTask(authenticateTask, options).addListener(authTaskResult ->
			{
				AuthenticateTask.AuthenticateResults authResults = authenticateTask.getResults();
				if(authResults != null)
				{
					if(authResults.isRegistered)
						SwingUtilities.invokeLater(this::userSignedIn);
					else
						SwingUtilities.invokeLater(this::showSignIn);
				}
			});
	}
	
	public void userSignedIn()
	{
		// Sign-in swaps the menu items and enables the actions that need an account.
		SW.get().getToolbar().hideSignIn();
		SW.get().getMenu().getSignInItem().setVisible(false);
		SW.get().getMenu().getSignOutItem().setVisible(true);

		AppActions actions = AppActions.get();
		actions.showForge.setEnabled(true);
		actions.showChat.setEnabled(true);
		actions.openAppFeedback.setEnabled(true);
	}
	
	public void signOut()
	{
		// The stored authentication file is deleted and the credentials are set to "a", the value
		// appStarting treats as not signed in.
		FileHelper.delete(LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_AUTHS));

		CoreConfig.USERNAME.set("a");
		CoreConfig.PASSWORD.set("a");
		CoreConfig.FLASH_CACHE.set(false);
		CoreConfig.IOS_CACHE.set(false);
		
		Config.instance().save();
		
		MessageDialog.showGenericDialog
		(
			lang.get("signout.prompt"), 
			lang.get("signout.prompt.i")
		);
		
		// Sign-out ends by going through the normal close flow, including its save prompt.
		appClosing();
	}

	/** Only check once when its undetermined once. */
	private static boolean firewallChecked = false;
	public static void checkFirewall(Task task)
	{
		// Non-Windows systems are marked as checked right away, since only the Windows firewall is
		// queried.
		if(firewallChecked)
			return;

		if(!OS.isWindows())
		{
			firewallChecked = true;
			return;
		}

		// In localhost-only mode the method returns without setting the flag, so a later remote
		// test still runs the check.
		if(CoreConfig.LOCALHOST_ONLY_TESTING.get())
			return;

		WindowsFirewallHelper.FirewallRuleStatus firewallCheck = WindowsFirewallHelper.checkFirewall(task, JRE.getLauncherExe());

		// The firewall status for the JRE launcher decides the notice: ASK shows an info notice,
		// BLOCK shows an error, and any other status shows nothing.
		if(firewallCheck == WindowsFirewallHelper.FirewallRuleStatus.ASK)
			task.notif.showInfo("Network access required", "Callera requires inbound network access to test html5 games and use game controller features over the local network. Please allow access when requested.");
		else if(firewallCheck == WindowsFirewallHelper.FirewallRuleStatus.BLOCK)
			task.notif.showError("Network access blocked", "Windows Defender Firewall is configured to block inbound network access. Testing html5 games and game controller features will be unavailable over the local network.");

		firewallChecked = true;
	}

	public void saveAndBuild(QuickTestConfig testConfig, Map<String, String> launchParameters)
	{
		Game game = Game.getActiveGame();

		if(Session.instance().isGCILoggingEnabled())
		{
			// This mutates the caller's map, adding trace=gci when game interface logging is on.
			launchParameters.put("trace", "gci");
		}

		TaskManager.runTask("Prepare to build", task ->
		{
			// The game interface server is loaded inside the task before the build starts.
			GameInterfaceServer server = GameInterfaceServer.load();

			if(testConfig.getLaunchConfig().isRemote())
			{
				// Remote launch configurations turn off localhost-only testing first, so
				// checkFirewall actually runs, and clear any host set on the server.
				CoreConfig.LOCALHOST_ONLY_TESTING.set(false);
				checkFirewall(task);

				if(server.getHost() != null)
					server.changeHost(null);
			}

			// All open resources are saved before building, so the build reflects unsaved editor
			// changes.
			MasterWriter.save(task, SWC.get(Workspace.class).getAllOpenedResources(), game);

			ProjectBuilder.buildAndTest(game, testConfig, launchParameters);
		});
	}
	
	public void saveAndPublish(PublishConfig publishConfig, BuildConfig buildConfig)
	{
		Game game = Game.getActiveGame();

		TaskManager.runTask("Prepare to publish", task ->
		{
			// The subscription checks run before anything is saved; a failed check shows its own
			// page and ends the task without an error report.
			if(buildConfig.platform.isStandalone() && !isIndieOrStudio())
				throw task.failWithoutError();

			if(buildConfig.platform.isMobile() && !isStudio())
				throw task.failWithoutError();

			MasterWriter.save(task, SWC.get(Workspace.class).getAllOpenedResources(), game);

			Map<String, Object> publishOptions = buildConfig.platform.getExtraPublishOptions(game, publishConfig);

			ProjectBuilder.publish(game, buildConfig, publishConfig, publishOptions);
		});
	}
	
	private boolean isIndieOrStudio()
	{
		// An expired subscription is checked before the tier, so expired users see the renewal
		// page rather than an upsell.
		if(Session.instance().isExpiredSubscriber())
		{
			showExpiredPage();
			return false;
		}

		if(!Session.instance().isFlashSubscriber())
		{
			showIndieUpsell();
			return false;
		}
		
		return true;
	}
	
	private boolean isStudio()
	{
		if(Session.instance().isExpiredSubscriber())
		{
			showExpiredPage();
			return false;
		}
		
		else if(!Session.instance().isIOSSubscriber())
		{
			showStudioUpsell();
			return false;
		}
		
		return true;
	}
	
	public ForgeCenter getForgeCenter()
	{
		// Lazily shows the forge tab; if forge is disabled, forgeCenter stays null and null is
		// returned.
		if(forgeCenter == null)
			showForgeCenter(false);
		
		return forgeCenter;
	}
	
	public void showForgeCenter(boolean startAtHome)
	{
		if(SWC.get(AppCapabilities.class).forgeEnabled())
		{
			Workspace w = SWC.get(Workspace.class);
			
			// The tab is re-added when the object exists but its tab was closed, reusing the
			// existing ForgeCenter.
			if(forgeCenter == null || !w.isDocumentOpened(lang.get("forgecenter.title")))
			{
				if(forgeCenter == null)
					forgeCenter = new ForgeCenter(startAtHome);
				
				w.addNormalTab(forgeCenter, lang.get("forgecenter.title"), -1);
			}

			w.setActiveDocument(lang.get("forgecenter.title"));
		}
	}
	
	public void forceForgeCenterToClose()
	{
		if(forgeCenter != null)
		{
			Workspace w = SWC.get(Workspace.class);
			
			forgeCenter.setVisible(false);
			// The field is cleared before the tab is closed, so later calls build a fresh center.
			forgeCenter = null;

			w.closeSingleDocument(lang.get("forgecenter.title"));
		}
	}
	
	public void forceForgeCenterToRefresh()
	{
		if(forgeCenter != null)
		{
			// The current address is captured before teardown so the rebuilt center reopens the
			// same page.
			String URL = forgeCenter.getCurrentURL();
			
			forceForgeCenterToClose();
			forgeCenter = new ForgeCenter(false);
			
			SWC.get(Workspace.class).addNormalTab(forgeCenter, lang.get("forgecenter.title"), -1);
			forgeCenter.switchToPage(URL);
		}
	}
	
	public void showGameCenter()
	{
		Workspace w = SWC.get(Workspace.class);
		
		// A new GameCenter is built for the active game whenever its tab is missing, and the
		// workspace starts listening for that game's resource events.
		if(gameCenter == null || !w.isDocumentOpened(lang.get("gamecenter.title")))
		{
			gameCenter = new GameCenter(Game.getActiveGame());
			w.listenForResourceEvents(Game.getActiveGame());
			w.addUncloseableTab(gameCenter, lang.get("gamecenter.title"));
		}
		
		w.setActiveDocument(lang.get("gamecenter.title"));
	}
	
	public void forceGameCenterToClose()
	{
		if(gameCenter != null)
		{
			Workspace w = SWC.get(Workspace.class);
			
			gameCenter.setVisible(false);
			gameCenter = null;

			// The tab was added as uncloseable, so it must be made closable before it can be
			// closed.
			w.getDocument(lang.get("gamecenter.title")).setClosable(true);
			w.closeSingleDocument(lang.get("gamecenter.title"));
		}
	}
	
	private void showWelcomeCenter()
	{
		// A welcome center is always created, but its tab is added only when no project is open.
		welcomeCenter = new WelcomeCenter();

		if(ProjectManager.noProjectOpened())
		{
			SWC.get(Workspace.class).addUncloseableTab(welcomeCenter, lang.get("welcome.tabtitle"));
			welcomeCenter.setupFocus();
		}
	}
	
	public void forceWelcomeCenterToClose()
	{
		if(welcomeCenter != null)
		{
			welcomeCenter.setVisible(false);
			welcomeCenter = null;
			
			// The game item renderer cache is cleared when the welcome center goes away.
			GameItemRenderer.clearCache();
			
			SWC.get(Workspace.class).getDocument(lang.get("welcome.tabtitle")).setClosable(true);
			SWC.get(Workspace.class).closeSingleDocument(lang.get("welcome.tabtitle"));
		}
	}
	
	public void refreshWelcomeCenter()
	{
		if(welcomeCenter != null)
		{
			// Does nothing while a game is open, because welcomeCenter is null then.
			welcomeCenter.refreshGameList();
			welcomeCenter.refreshKitList();
		}
	}


	private static void tryUpdate()
	{
		MessageDialog.showGenericDialog("How to Update", "Download and install the latest version of the software from toolsite.example.");
		showWebpage("https://www.toolsite.example/download/");
	}
	
	private void tryUpdateLanguage()
	{
		// The language update runs only if the save prompt succeeds, which includes declining to
		// save.
		trySaveProject(lang.get("globals.confirmupdate"))
		.onSuccess(this::doUpdateLanguage);
	}
	
	public void doUpdateLanguage()
	{
		TaskManager.runTask(new UpdateLanguageTask())
		.onSuccess(SwingUtilities::invokeLater, () ->
		{
			MessageDialog.showGenericDialog(lang.get("update.title"), lang.get("update.lang"));
			// After a successful update the user is told, then the app restarts to load the new
			// language pack.
			App.restart();
		});
	}
	
	public static void showCallDialog()
	{
		ModalManager.preShowDialog();
		try
		{
			new CallDialog();
		}

		finally
		{
			ModalManager.postShowDialog();
		}
	}

	public static void showPrefs()
	{
		ModalManager.preShowDialog();
		
		try
		{
			// The preferences dialog is reached through the SW singleton's app, so the same lazily
			// built instance is reused.
			SW.get().getApp().getPreferencesDialog().display();
		}
		
		finally
		{
			ModalManager.postShowDialog();
		}
	}

	
	public static void showAbout()
	{
		ModalManager.preShowDialog();
		
		try
		{
			// The about view shows the splash image; if it cannot be loaded, the error is only
			// logged.
			Splash.displaySplash(Loader.getResource("res/global/splash.png"));
		}
		
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
		
		 finally
		 {
			ModalManager.postShowDialog(); 
		 }
	}
	
	public static void showAndroidTips()
	{
		// The tips dialog appears only while this flag is set; the flag itself is passed to the
		// dialog.
		if(ToolsetConfig.ONCE_ANDROID_DEVICE.get())
		{
			try 
			{
				new GenericImageDialog
				(
					lang.get("build.hx.android.tips"),
					Loader.getResourceAsByteArray("res/mobile/test-on-android.png"),
					530,
					422,
					new Color(0x494949),
					ToolsetConfig.ONCE_ANDROID_DEVICE,
					"https://www.toolsite.example/help/view/setup-android",
					false
				);
			}
			
			catch (IOException e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}
	
	public static void showUpsellPage()
	{
		// Existing subscribers are sent to the upgrade page, everyone else to the general pricing
		// page.
		if(Session.instance().isSomeKindOfSubscriber())
			showWebpage("https://www.toolsite.example/pricing/upgrade/");
		else
			showWebpage("https://www.toolsite.example/pricing/");
	}

	public static void showExpiredPage()
	{
		// The renewal notice is shown before the renewal page opens.
		MessageDialog.showGenericDialog
		(
			"Renewal Notice",
			"Your Callera subscription has expired. " +
			"Please renew to use this feature. " +
			"If you think this is a mistake, please contact us."
		);
		
		showWebpage("https://www.toolsite.example/pricing/renew/");
	}
	
	public static void showIndieUpsell()
	{
		try 
		{
			// Shows the upsell image once per the passed config flag; the target page depends on
			// whether the user already has some subscription.
			new GenericImageDialog
			(
				"",
				Loader.getResourceAsByteArray("res/global/callera-pro-upsell.png"),
				480,
				380,
				Theme.DIALOG_BORDER,
				ToolsetConfig.ONCE_PRO_UPSELL,
				Session.instance().isSomeKindOfSubscriber() ? "https://www.toolsite.example/pricing/upgrade/" : "https://www.toolsite.example/pricing/",
				true
			);
		}
		
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
	
	public static void showStudioUpsell()
	{
		try
		{
			// Same as the indie upsell but with the mobile image and its own show-once flag.
			new GenericImageDialog
			(
				"",
				Loader.getResourceAsByteArray("res/global/ios-pro-upsell.png"),
				480,
				380,
				Theme.DIALOG_BORDER,
				ToolsetConfig.ONCE_IOS_UPSELL,
				Session.instance().isSomeKindOfSubscriber() ? "https://www.toolsite.example/pricing/upgrade/" : "https://www.toolsite.example/pricing/",
				true
			);
		}
		
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
}
