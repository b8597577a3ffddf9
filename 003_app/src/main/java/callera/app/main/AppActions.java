/*
 * Gathers every application-level command into one lazily built shared object, with one SAction
 * per field, each taking its text from a language key. The fields are created when get() first
 * builds the instance. The private constructor then turns off the three online actions, so they
 * start disabled until other code enables them. loadActions walks the fixed list from all() and
 * hands each action to the given Actions manager. A new field reaches the manager only if it is
 * also added to that list.
 */
package callera.app.main;

import java.util.List;

import callera.app.actions.Actions;
import callera.app.actions.SAction;

/**
 * The application's own actions: menus, toolbar and shortcuts share these. The application binds
 * what they do (App.loadActions); each action's text comes from its language key.
 */
public final class AppActions
{
	/**
	 * The one shared instance, null until the first call to get(). It is read and written only
	 * inside the synchronized get(), so every caller sees the same object.
	 */
	private static AppActions instance;

	// File
	public final SAction newProject = new SAction("menu.file.newgame");
	/**
	 * The section comments group the fields by menu, but the keys need not follow them:
	 * toggleLogViewerVisibility under View and openGameController under Run use menu.file keys,
	 * and showHelp, showJavadoc and showChat use sb keys.
	 */
	public final SAction newResource = new SAction("menu.file.newresource");
	public final SAction openResource = new SAction("menu.file.openresource");
	public final SAction importResource = new SAction("menu.file.import");
	public final SAction closeDocument = new SAction("menu.file.close");
	public final SAction closeProject = new SAction("menu.file.closegame");
	public final SAction saveProject = new SAction("menu.file.savegame");
	public final SAction saveProjectAs = new SAction("menu.file.savegameas");
	public final SAction importProject = new SAction("menu.file.importgame");
	public final SAction exportProject = new SAction("menu.file.exportgame");
	public final SAction reloadDocument = new SAction("menu.file.reload");
	public final SAction updateApp = new SAction("menu.file.update");
	public final SAction updateLanguages = new SAction("menu.file.updatelang");
	public final SAction openAppPreferences = new SAction("menu.file.prefs");
	public final SAction authSignIn = new SAction("menu.file.signin");
	public final SAction authSignOut = new SAction("menu.file.signout");
	public final SAction exitApp = new SAction("menu.file.exit");
	public final SAction projectSettings = new SAction("menu.file.gamesettings");

	// View
	public final SAction goToPreviousTab = new SAction("menu.view.prevtab");
	public final SAction goToNextTab = new SAction("menu.view.nexttab");
	public final SAction toggleAppToolbarVisibility = new SAction("menu.view.toolbar");
	public final SAction showForge = new SAction("menu.view.forge");
	/**
	 * This View action takes its text from a menu.file key, so changing the View section's keys
	 * does not affect it.
	 */
	public final SAction toggleLogViewerVisibility = new SAction("menu.file.logs.show");

	// Run and publish
	public final SAction runProject = new SAction("menu.run.test");
	public final SAction publishProject = new SAction("menu.publish.publish");
	public final SAction toggleRunFpsMonitor = new SAction("menu.run.fps");
	public final SAction toggleRunDebugDraw = new SAction("menu.run.debugdraw");
	public final SAction toggleRunGciLog = new SAction("menu.run.gcilog");
	public final SAction toggleRunAutoUpdate = new SAction("menu.run.autoupdate");
	public final SAction openRunConfigs = new SAction("menu.run.configs");
	public final SAction openGameController = new SAction("menu.file.gamecontroller");

	// Tools
	public final SAction find = new SAction("menu.tools.find");
	public final SAction openAppInstallFolder = new SAction("menu.reveal.install");
	public final SAction openGlobalDataFolder = new SAction("menu.reveal.globaldata");
	public final SAction openAppComponentsFolder = new SAction("menu.reveal.components");
	public final SAction openAppWorkspaceFolder = new SAction("menu.reveal.workspace");
	public final SAction openProjectFolder = new SAction("menu.reveal.game");
	public final SAction generateLogs = new SAction("menu.file.logs.generate");
	public final SAction clearLogs = new SAction("menu.file.logs.clear");
	public final SAction cleanProjectCache = new SAction("menu.tools.cleancache");
	public final SAction cleanProjectUnused = new SAction("menu.tools.cleanunused");
	public final SAction adjustBmFontLineHeights = new SAction("menu.tools.fontlineheights");
	public final SAction saveProjectAsKit = new SAction("menu.file.gametokit");
	public final SAction launchXcode = new SAction("menu.tools.xcode");
	public final SAction reinstallVisualStudio = new SAction("menu.tools.reinstallvs");
	public final SAction openProjectInVscode = new SAction("menu.tools.vscode");
	public final SAction openProjectInTerminal = new SAction("menu.tools.terminal");
	public final SAction openThemeSwitcher = new SAction("menu.tools.themes");
	public final SAction openProjectMbsExplorer = new SAction("menu.tools.mbsexplorer");
	public final SAction generateBlockRefs = new SAction("menu.tools.blockrefs");
	public final SAction openIssuesWindow = new SAction("menu.tools.issues");
	public final SAction reformatProject = new SAction("menu.tools.reformat");
	public final SAction openHxcppCCacheSettings = new SAction("menu.tools.hxcppcache");

	// Git
	public final SAction initializeProjectGitRepo = new SAction("menu.git.init");
	public final SAction openProjectInGitGui = new SAction("menu.git.gui");
	public final SAction logGitRepo = new SAction("menu.git.log");
	public final SAction commitAllChangesToGitRepo = new SAction("menu.git.commitall");
	public final SAction fetchGitRepo = new SAction("menu.git.fetch");
	public final SAction pullGitRepo = new SAction("menu.git.pull");
	public final SAction pushGitRepo = new SAction("menu.git.push");

	// Extensions
	public final SAction openAppExtensionManager = new SAction("menu.extensions.manager");
	public final SAction openExtensionExplorer = new SAction("menu.extensions.explorer");
	public final SAction toggleExtensionUpdateNotify = new SAction("menu.extensions.notify");

	// Help
	public final SAction showHelp = new SAction("sb.help.toggle");
	public final SAction showWiki = new SAction("menu.help.wiki");
	public final SAction showCrashCourse = new SAction("menu.help.crashcourse");
	public final SAction showFaq = new SAction("menu.help.faq");
	public final SAction showMobileFaq = new SAction("menu.help.mobilefaq");
	public final SAction showJavadoc = new SAction("sb.help.javadoc");
	public final SAction showChat = new SAction("sb.chat.toggle");
	public final SAction openCallForHelp = new SAction("menu.help.call");
	public final SAction openAppFeedback = new SAction("menu.help.feedback");
	public final SAction showAbout = new SAction("menu.help.about");
	public final SAction showCredits = new SAction("menu.help.credits");

	/**
	 * Private, so get() is the only way to make the object. This keeps the three disable calls
	 * below from running more than once.
	 */
	private AppActions()
	{
		// Online services open up once the user has signed in.
		showForge.setEnabled(false);
		showChat.setEnabled(false);
		// These run after all field initializers have finished, so each action already exists when
		// it is disabled.
		openAppFeedback.setEnabled(false);
	}

	/**
	 * Synchronized so that two threads calling get() for the first time at once cannot each build
	 * an instance. Without it they could end up holding different action objects with separate
	 * enabled states.
	 */
	public static synchronized AppActions get()
	{
		// Lazy creation: nothing is built until the first caller asks. Later calls return the same
		// object.
		if(instance == null)
		{
			instance = new AppActions();
		}
		return instance;
	}

	/**
	 * Hands every action to the application's action manager.
	 */
	public void loadActions(Actions actionManager)
	{
		// Actions are added in the order all() lists them, which is the order the fields are
		// declared, from newProject to showCredits.
		for(SAction action : all())
		{
			actionManager.add(action);
		}
	}

	/**
	 * Builds a new immutable list on each call, with one entry per field in declaration order. A
	 * field left out of this list is never handed to the action manager.
	 */
	private List<SAction> all()
	{
		// List.of rejects null elements. None occur here because every field is final and set
		// before any method can run.
		return List.of(newProject, newResource, openResource, importResource, closeDocument, closeProject,
			saveProject, saveProjectAs, importProject, exportProject, reloadDocument, updateApp, updateLanguages,
			openAppPreferences, authSignIn, authSignOut, exitApp, projectSettings, goToPreviousTab, goToNextTab,
			toggleAppToolbarVisibility, showForge, toggleLogViewerVisibility, runProject, publishProject,
			toggleRunFpsMonitor, toggleRunDebugDraw, toggleRunGciLog, toggleRunAutoUpdate, openRunConfigs,
			openGameController, find, openAppInstallFolder, openGlobalDataFolder, openAppComponentsFolder,
			openAppWorkspaceFolder, openProjectFolder, generateLogs, clearLogs, cleanProjectCache,
			cleanProjectUnused, adjustBmFontLineHeights, saveProjectAsKit, launchXcode, reinstallVisualStudio,
			openProjectInVscode, openProjectInTerminal, openThemeSwitcher, openProjectMbsExplorer,
			generateBlockRefs, openIssuesWindow, reformatProject, openHxcppCCacheSettings,
			initializeProjectGitRepo, openProjectInGitGui, logGitRepo, commitAllChangesToGitRepo, fetchGitRepo,
			pullGitRepo, pushGitRepo, openAppExtensionManager, openExtensionExplorer,
			toggleExtensionUpdateNotify, showHelp, showWiki, showCrashCourse, showFaq, showMobileFaq,
			showJavadoc, showChat, openCallForHelp, openAppFeedback, showAbout, showCredits);
	}
}
