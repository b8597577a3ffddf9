/*
 * Builds the workspace's main Swing menu bar and keeps handles to the parts of it that change
 * after startup. The constructor fills each top-level menu with items made by MenuHelper from the
 * shared AppActions, then adds the menus left to right, with the extensions, tools and git menus
 * added only when a capability or config flag allows. The run, publish and extensions menus are
 * kept as final fields and can be cleared and refilled in place, so they keep their position in
 * the bar. The sign-in, sign-out and convert-kit items are also kept in fields so that outside
 * code can later change their visibility or text. When FlatLaf is off and Windows styling applies,
 * paintComponent draws its own gradient background.
 */
package callera.sw.app.main;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import callera.app.ToolsetConfig;
import callera.app.actions.SAction;
import callera.app.api.resources.CreateNewProviders;
import callera.app.comp.util.MenuHelper;
import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.app.main.AppActions;
import callera.app.main.AppCapabilities;
import callera.core.CoreConfig;
import callera.core.SWC;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.ext.BaseExtension;
import callera.core.ext.ExtensionManager;
import callera.core.ext.addon.Addon;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.ResourceType;
import callera.core.loc.LanguagePack;
import callera.core.platform.Platform;
import callera.core.platform.PlatformManager;
import callera.core.platform.config.PublishConfig;
import callera.core.util.CollectionHelper;
import callera.core.util.OS;
import callera.sw.app.actions.PlatformActions;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.PlatformTools;
import callera.sw.core.platform.PlatformToolsManager;

/**
 * The menus used in the workspace. To add functionality, see:
 *
 *  <ul>
 *    <li>{@link Menu#getEditMenu()} - {@code menu.top.edit}
 *    <li>{@link Menu#getViewMenu()} - {@code menu.top.view}
 *  </ul>
 */
public final class Menu extends JMenuBar {
	/**
	 * Fetched once when the class loads; every visible label in this class is looked up through it
	 * by key.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
    /**
     * Built once in the constructor. runMenu, publishMenu and extensionsMenu are later emptied and
     * refilled rather than replaced, so the bar never needs re-adding.
     */
    private final JMenu editMenu;
    private final JMenu fileMenu;
    private final JMenu viewMenu;
    private final JMenu runMenu;
    private final JMenu publishMenu;
    private final JMenu toolsMenu;
    private final JMenu gitMenu;
    private final JMenu helpMenu;
    private final JMenu extensionsMenu;

    /**
     * Assigned inside createToolsMenu. The constructor builds the tools menu even when it is not
     * added to the bar, so convertKitText can always reach this item after construction.
     */
    private JMenuItem convertKit;
    /**
     * Both sign items are created in createFileMenu and added on every OS. The sign-out item
     * starts hidden, and the getters let other code swap which one shows.
     */
    private JMenuItem signInItem;
    private JMenuItem signOutItem;

    private boolean refreshedExtensions = false;

    public Menu()
    {
        // Tags the bar so a FlatLaf theme can style it as the main menu; other look-and-feels
        // ignore the property.
        if(Lnf.USE_FLATLAF) {
            putClientProperty("FlatLaf.styleClass", "mainMenu");
        }

        // The view menu is filled during its own creation, while the edit menu is created bare and
        // then passed to populateEditMenu.
        this.fileMenu = createFileMenu();
        this.editMenu = createEditMenu();
        this.viewMenu = createViewMenu();
        populateEditMenu(editMenu);

        // These create methods fill a menu that is passed in instead of making their own, so
        // refreshRunPublishMenus can hand the same JMenu back after clearing it.
        this.runMenu = createRunMenu(MenuHelper.createTopMenu(lang.get("menu.top.run")));
        this.publishMenu = createPublishMenu(MenuHelper.createTopMenu(lang.get("menu.top.publish")));
        this.helpMenu = createHelpMenu();
        // Built unconditionally even though it is only added when the debug menu is enabled,
        // because building it is what sets convertKit.
        this.toolsMenu = createToolsMenu(MenuHelper.createTopMenu(lang.get("menu.top.tools")));
        this.gitMenu = createGitMenu(MenuHelper.createTopMenu(lang.get("menu.top.git")));
        this.extensionsMenu = createExtensionsMenu();

        // Add menus
        add(fileMenu);
        // The order of these add calls is the left-to-right order of the menu bar.
        add(editMenu);
		add(viewMenu);
        add(runMenu);
        add(publishMenu);

        // Extensions menu
        if(SWC.get(AppCapabilities.class).editorExtensionsEnabled()) {
            // Filled before it is added so the menu has content on first display.
            refreshExtensionsMenu();
            add(extensionsMenu);

            // Any change to the active extensions rebuilds the menu through invokeLater, so the
            // Swing changes run on the event dispatch thread whichever thread fires the change.
            SWC.get(ExtensionManager.class).getActiveExtensions().addListener(evt -> SwingUtilities.invokeLater(this::refreshExtensionsMenu));
        }

        // Debug Menu
        if(SWC.get(AppCapabilities.class).debugMenuEnabled()) {
            add(toolsMenu);
        }

        // Git Menu
        if(CoreConfig.FEATURE_GIT_SUPPORT.get()) {
            add(gitMenu);
        }

        // Help Menu
        add(helpMenu);
    }

    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // The look-and-feel painting from super is kept as is unless FlatLaf is off and Windows
        // styling applies.
        if(Lnf.USE_FLATLAF || !OS.isWindowsForStyling()) {
            return;
        }

        // A vertical gradient from the top edge to the bar's current height, recomputed on each
        // paint so it follows resizes.
        Paint p = new GradientPaint(
            0f, 0f, new Color(249, 252, 253),
            0f, getHeight(), new Color(217, 230, 246));

        ((Graphics2D) g).setPaint(p);

        g.fillRect(0, 0, getWidth(), getHeight());

        // Draws a one-pixel line in the bottom row. For a bar 24 pixels high, it fills row 23
        // across the full width.
        g.setColor(new Color(151, 167, 189));
        g.fillRect(0, getHeight() - 1, getWidth(), 1);
    }

    public JMenu getEditMenu()
    {
        return editMenu;
    }

    public JMenu getViewMenu()
    {
        return viewMenu;
    }

    /**
     * Creates the {@code menu.top.file} menu.
     * @return The created menu.
     */
    private JMenu createFileMenu()
    {
        AppActions actions = AppActions.get();

        JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.file"));

        // Created before the layout so that both OS branches below can add the same two instances.
        signInItem = MenuHelper.createMenuItem(actions.authSignIn);
        signOutItem = MenuHelper.createMenuItem(actions.authSignOut);

        // Add sub-menus
        JMenu newMenu = MenuHelper.createTopMenu(lang.get("menu.file.new"));
        // Filled through the public populateCreateNewMenu, so outside code can build the same item
        // list into another menu.
        populateCreateNewMenu(newMenu);
        menu.add(newMenu);

        // *** File Operations *** //

        menu.addSeparator();
        JMenuItem item;

        menu.add(item = MenuHelper.createMenuItem(actions.openResource));
        // With shift false the key uses only the platform menu shortcut mask, for example Ctrl+O
        // on Windows and Cmd+O on macOS.
        setAccelerator(item, KeyEvent.VK_O, false);

        menu.add(item = MenuHelper.createMenuItem(actions.importResource));
        setAccelerator(item, KeyEvent.VK_M, false);

        menu.addSeparator();
        menu.add(item = MenuHelper.createMenuItem(actions.closeDocument));
        setAccelerator(item, KeyEvent.VK_W, false);

        menu.add(item = MenuHelper.createMenuItem(actions.closeProject));
        // Same W key as closeDocument plus Shift, so the shift flag is what tells closing a
        // project apart from closing a document.
        setAccelerator(item, KeyEvent.VK_W, true);

        menu.addSeparator();
        menu.add(item = MenuHelper.createMenuItem(actions.saveProject));
        setAccelerator(item, KeyEvent.VK_S, false);

        menu.add(item = MenuHelper.createMenuItem(actions.saveProjectAs));

        menu.addSeparator();
        menu.add(item = MenuHelper.createMenuItem(actions.importProject));
        menu.add(item = MenuHelper.createMenuItem(actions.exportProject));

        menu.addSeparator();
        menu.add(item = MenuHelper.createMenuItem(actions.reloadDocument));
        setAccelerator(item, KeyEvent.VK_R, false);

        // The item is always created but joins the menu, with its separator, only outside
        // education mode.
        item = MenuHelper.createMenuItem(actions.updateApp);
        if(!CoreConfig.EDUCATION_MODE.get())
        {
            menu.addSeparator();
            menu.add(item);
        }

        // *** Web/Application *** //

        if(!OS.isMacOSX())
        {
            // Preferences (Alt+Enter) and Exit go into the file menu only when the OS is not
            // macOS. On macOS the file menu ends with just the sign items.
            menu.addSeparator();
            menu.add(item = MenuHelper.createMenuItem(actions.openAppPreferences));
            // Set directly instead of through setAccelerator, so this shortcut uses Alt without
            // the platform menu shortcut mask.
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK));

            menu.addSeparator();
            menu.add(signInItem);
			menu.add(signOutItem);
            signOutItem.setVisible(false);

            // Exit
            menu.addSeparator();
            menu.add(MenuHelper.createMenuItem(actions.exitApp));
        }
        else
        {
            menu.addSeparator();
            menu.add(signInItem);
            menu.add(signOutItem);
            signOutItem.setVisible(false);
        }

        return menu;
    }

    /**
     * Order is: new project, separator, every provider except pack sorted by its translated label,
     * separator, the pack provider, then the generic new-resource item.
     */
    public void populateCreateNewMenu(JMenu newMenu) {
        AppActions actions = AppActions.get();

        // *** Project and File Items *** //

        JMenuItem item;

        newMenu.add(item = MenuHelper.createMenuItem(actions.newProject));
        setAccelerator(item, KeyEvent.VK_N, true);

        newMenu.addSeparator();

        // Sorts by the label in the current language rather than by resource type, so the order of
        // entries can change when the language changes.
        List<Map.Entry<ResourceType, CreateNewProviders.CreateNewProvider>> sortedEntries = CreateNewProviders.createNewProviders.entrySet().stream()
            .filter(pair -> pair.getKey() != CoreResourceTypes.pack) // Pack gets processed down below
            .sorted(
                Comparator.comparing((entry) -> lang.get(entry.getValue().getLabelKey()), CollectionHelper.getNaturalComparator()))
            .toList();

        for (Map.Entry<ResourceType,CreateNewProviders.CreateNewProvider> entry : sortedEntries) {
            SAction action = entry.getValue().getAction();
            newMenu.add(MenuHelper.createMenuItem(action));
        }

        // Create Resource Pack
        newMenu.addSeparator();
        {
            // Requires a provider registered for the pack type. A missing one gives null from get,
            // and getAction then throws NullPointerException.
            CreateNewProviders.CreateNewProvider value = CreateNewProviders.createNewProviders.get(CoreResourceTypes.pack);
            SAction action = value.getAction();
            newMenu.add(MenuHelper.createMenuItem(action));
        }

        newMenu.add(item = MenuHelper.createMenuItem(actions.newResource));
        // Plain N for a new resource, while Shift+N above opens a new project.
        setAccelerator(item, KeyEvent.VK_N, false);
    }

    public JMenuItem getSignInItem()
    {
        return signInItem;
    }

    public JMenuItem getSignOutItem()
    {
        return signOutItem;
    }

    /**
     * Clears and refills the same two menu objects, so their place in the bar and any references
     * to them stay valid. Check-box states are read again from config during the refill.
     */
    public void refreshRunPublishMenus()
    {
        runMenu.removeAll();
        publishMenu.removeAll();

        createRunMenu(runMenu);
        createPublishMenu(publishMenu);
    }

    private JMenu createRunMenu(JMenu menu)
    {
        AppActions actions = AppActions.get();

        JMenuItem item;

        // Default run configs
        menu.add(item = MenuHelper.createMenuItem(actions.runProject));
        setAccelerator(item, KeyEvent.VK_ENTER, false);

        // Release and debug launch configurations
        DefaultBranch releaseConfigs = SWC.get(LaunchConfigurations.class).getReleaseConfigurations();
        DefaultBranch debugConfigs = SWC.get(LaunchConfigurations.class).getDebugConfigurations();

        if(releaseConfigs != null)
        {
            menu.addSeparator();
            LaunchConfigurations.addPlatformsToMenu(menu, releaseConfigs, PlatformActions::createQuickTestAction);
        }

        // Load debug configs
        if(debugConfigs != null)
        {
            menu.addSeparator();

            // Create debug run sub-menu
            menu.add(item = new JMenu(lang.get("menu.file.debug.run")));
            // Debug configurations go into a submenu (a JMenu, held in item because JMenu extends
            // JMenuItem), while release configurations are listed directly in the run menu.
            LaunchConfigurations.addPlatformsToMenu(item, debugConfigs, PlatformActions::createQuickTestAction);
        }

        // Tools Items
        menu.addSeparator();
        // Each check box takes its initial state from the config value read when the menu is
        // built.
        menu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleRunFpsMonitor, CoreConfig.RUN_MONITOR.get()));
        menu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleRunDebugDraw, CoreConfig.PREVIEW_DEBUG_DRAW.get()));
        menu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleRunGciLog, CoreConfig.USE_GCI_LOGGING.get()));
        menu.addSeparator();

        menu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleRunAutoUpdate, ToolsetConfig.PREFS_GCI_AUTOUPDATE.get()));

        return menu;
    }

    private JMenu createPublishMenu(JMenu menu)
    {
		// The Callera submenu label is a fixed string, while the other three are localized.
		JMenu webMenu = new JMenu(lang.get("globals.web"));
		JMenu desktopMenu = new JMenu(lang.get("globals.desktop"));
		JMenu mobileMenu = new JMenu(lang.get("globals.mobile"));
		JMenu calleraMenu = new JMenu("Callera");

		// Pro icon outside education mode
		if(!CoreConfig.EDUCATION_MODE.get())
		{
			// Desktop and mobile get the pro icon only outside education mode; web and Callera
			// never do.
			desktopMenu.setIcon(IconLoader.loadIcon("res/global/pro.png"));
			mobileMenu.setIcon(IconLoader.loadIcon("res/global/pro.png"));
		}

		menu.add(webMenu);
		menu.add(calleraMenu);
		menu.addSeparator();
		menu.add(desktopMenu);
		menu.add(mobileMenu);

		// Configs from every available platform are collected first and turned into items
		// afterwards, so each category submenu lists all platforms' entries in platform iteration
		// order. A category with no configs stays as an empty submenu.
		List<PublishConfig> webList = new ArrayList<>();
		List<PublishConfig> calleraList = new ArrayList<>();
		List<PublishConfig> desktopList = new ArrayList<>();
		List<PublishConfig> mobileList = new ArrayList<>();

		for(Platform platform : PlatformManager.platforms)
		{
            // Skip if unavailable
            if(!platform.isAvailable())
            {
                continue;
            }

			// Load export buttons
			platform.loadPublishConfigs(webList, Platform.PublishCategory.WEB);
			platform.loadPublishConfigs(calleraList, Platform.PublishCategory.CALLERA);
			platform.loadPublishConfigs(desktopList, Platform.PublishCategory.DESKTOP);
			platform.loadPublishConfigs(mobileList, Platform.PublishCategory.MOBILE);
		}

		for (PublishConfig cfg : webList)
		{
			webMenu.add(createPublishMenuItem(cfg));
		}

		for(PublishConfig cfg : calleraList)
		{
			calleraMenu.add(createPublishMenuItem(cfg));
		}

		for(PublishConfig cfg : desktopList)
		{
			desktopMenu.add(createPublishMenuItem(cfg));
		}

		for(PublishConfig cfg : mobileList)
		{
			mobileMenu.add(createPublishMenuItem(cfg));
		}

        return menu;
    }

    private JMenuItem createPublishMenuItem(PublishConfig cfg)
    {
        // Each menu item wraps a fresh action built from its config.
        return MenuHelper.createMenuItem(PlatformActions.createPublishAction(cfg));
    }

    /**
     * Creates the {@code menu.top.tools} menu.
     * @return The created menu.
     */
    private JMenu createToolsMenu(JMenu menu)
    {
        AppActions actions = AppActions.get();

        // Submenus
        JMenu workspace = new JMenu(lang.get("menu.file.reveal"));
        JMenu logs = new JMenu(lang.get("globals.logs"));
        JMenu game = new JMenu(lang.get("globals.game"));
        JMenu ide = new JMenu(lang.get("menu.file.ide"));
        JMenu advanced = new JMenu(lang.get("globals.advanced"));

        // *** App Items *** //

        // Reveal folders menu
        workspace.add(MenuHelper.createMenuItem(actions.openAppInstallFolder));
        workspace.add(MenuHelper.createMenuItem(actions.openGlobalDataFolder));
        workspace.add(MenuHelper.createMenuItem(actions.openAppComponentsFolder));
		workspace.add(MenuHelper.createMenuItem(actions.openAppWorkspaceFolder));
		workspace.add(MenuHelper.createMenuItem(actions.openProjectFolder));

        // Log menu
        logs.add(MenuHelper.createMenuItem(actions.generateLogs));
        logs.add(MenuHelper.createMenuItem(actions.clearLogs));

        // Game Menu
        game.add(MenuHelper.createMenuItem(actions.cleanProjectCache));
        game.add(MenuHelper.createMenuItem(actions.cleanProjectUnused));
        game.addSeparator();
        game.add(MenuHelper.createMenuItem(actions.adjustBmFontLineHeights));

        game.addSeparator();
        // Kept in convertKit so convertKitText can relabel it later.
        game.add(convertKit = MenuHelper.createMenuItem(actions.saveProjectAsKit));

        // IDE menu
        if(OS.isMacOSX())
        {
            // The Xcode item is added only on macOS, while the VS Code item below is added on
            // every OS.
            ide.add(MenuHelper.createMenuItem(actions.launchXcode));
        }

        if(OS.isWindows())
        {
        }

        ide.add(MenuHelper.createMenuItem(actions.openProjectInVscode));

        // *** Advanced Items *** //

        advanced.add(MenuHelper.createMenuItem(actions.openProjectInTerminal));

        var caps = SWC.get(AppCapabilities.class);

        // Hidden tools are gated by capability. The theme switcher additionally needs
        // FEATURE_THEMES.
        if(caps.hiddenToolsEnabled())
        {
            if(ToolsetConfig.FEATURE_THEMES.get())
            {
                advanced.add(MenuHelper.createMenuItem(actions.openThemeSwitcher));
            }
            advanced.add(MenuHelper.createMenuItem(actions.openProjectMbsExplorer));
            advanced.add(MenuHelper.createMenuItem(actions.generateBlockRefs));
            advanced.add(MenuHelper.createMenuItem(actions.openIssuesWindow));
            advanced.add(MenuHelper.createMenuItem(actions.reformatProject));
        }

        JMenuItem item;
        menu.add(item = MenuHelper.createMenuItem(actions.find));
        // Shift plus the menu shortcut key and F.
        setAccelerator(item, KeyEvent.VK_F, true);
        menu.add(workspace);
        menu.add(logs);
        menu.add(game);

        // Let each available platform add its own tools to this menu.
        for(Platform platform : PlatformManager.platforms)
        {
            // Skip if unavailable
            if(!platform.isAvailable())
            {
                continue;
            }

            // Platforms that are available but have no tools registered are skipped instead of
            // failing.
            PlatformTools tools = PlatformToolsManager.getTools(platform);

            // Skip if missing tools
            if(tools == null)
            {
                continue;
            }

            tools.loadToolsMenu(menu);
        }

        menu.add(ide);
        menu.add(MenuHelper.createMenuItem(actions.openHxcppCCacheSettings));
        menu.addSeparator();
        menu.add(advanced);

        return menu;
    }

    private JMenu createGitMenu(JMenu menu)
    {
        AppActions actions = AppActions.get();

        // Git Menu
        menu.add(MenuHelper.createMenuItem(actions.initializeProjectGitRepo));
        menu.add(MenuHelper.createMenuItem(actions.openProjectInGitGui));
        menu.add(MenuHelper.createMenuItem(actions.logGitRepo));
        menu.add(MenuHelper.createMenuItem(actions.commitAllChangesToGitRepo));
        menu.add(MenuHelper.createMenuItem(actions.fetchGitRepo));
        menu.add(MenuHelper.createMenuItem(actions.pullGitRepo));
        menu.add(MenuHelper.createMenuItem(actions.pushGitRepo));

        return menu;
    }

    /**
     * Extension addon for the Extensions menu.
     */
    public static final Addon.AddonPoint<MenuAddon> EXTENSIONS_MENU_ADDON = new Addon.AddonPoint<>("menu.extensions", MenuAddon.class);

    /**
     * Addon data for extensions to be shown in the Extensions menu.
     */
    public interface MenuAddon extends Addon.AddonData {
        /** Get the extension's menu item. */
        JMenuItem getMenuItem();
    }

    /**
     * Base implementation of {@link MenuAddon} intended for most default implementations.
     */
    public static abstract class ExtensionMenuAddon implements MenuAddon {
        /**
         * Package-private and set once by the constructor; the menu item is created once and
         * reused across every menu rebuild.
         */
        BaseExtension ext;
        JMenuItem menuItem;

        /**
         * The item label is the extension's display name. Clicking it calls actionPerformed and
         * ignores the event object.
         */
        public ExtensionMenuAddon(BaseExtension ext) {
            this.ext = ext;
            menuItem = new JMenuItem(ext.getInfo().getName());
            menuItem.addActionListener(event -> actionPerformed());
        }

        @Override
        public JMenuItem getMenuItem() {
            return menuItem;
        }

        /** Called when the menu item is activated. */
        protected abstract void actionPerformed();
    }

    /**
     * Rebuilds from scratch: three fixed entries, a separator, then one item for each active
     * extension that supplies a menu addon. Because removeAll runs first, re-adding an addon's
     * same JMenuItem instance does not leave it in two places.
     */
    public void refreshExtensionsMenu() {
        AppActions actions = AppActions.get();
        JMenu menu = extensionsMenu;
        menu.removeAll();

        JMenuItem item;

        menu.add(item = MenuHelper.createMenuItem(actions.openAppExtensionManager));
        menu.add(item = MenuHelper.createMenuItem(actions.openExtensionExplorer));
        menu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleExtensionUpdateNotify, ToolsetConfig.EXTENSION_UPDATES_NOTIFY.get()));

        menu.addSeparator();

        for(var e : SWC.get(ExtensionManager.class).getActiveExtensions().values()) {
            // The pattern match skips extensions whose addon lookup gives null or an object that
            // is not a MenuAddon.
            if(e.getAddons().getAddon(EXTENSIONS_MENU_ADDON) instanceof MenuAddon addon) {
                menu.add(addon.getMenuItem());
            }
        }
    }

    private static JMenu createExtensionsMenu() {
        return MenuHelper.createTopMenu(lang.get("menu.extensions"));
    }

    /**
     * Creates the {@code menu.top.edit} menu.
     * @return The created menu.
     */
    private static JMenu createEditMenu() {
        return MenuHelper.createTopMenu(lang.get("menu.top.edit"));
    }

    /**
     * Creates the {@code menu.top.view} menu.
     * @return The created menu.
     */
    private JMenu createViewMenu() {
        JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.view"));
        populateViewMenu(menu);
        return menu;
    }

    public void populateEditMenu(JMenu editMenu) {

    }

    /**
     * Tab navigation uses Shift+9 and Shift+0, and the panel toggles use Shift+1 through Shift+5
     * with the menu shortcut key.
     */
    public void populateViewMenu(JMenu viewMenu) {
        AppActions actions = AppActions.get();

        JMenuItem item;

        viewMenu.add(item = MenuHelper.createMenuItem(actions.goToPreviousTab));
        setAccelerator(item, KeyEvent.VK_9, true);

        viewMenu.add(item = MenuHelper.createMenuItem(actions.goToNextTab));
        setAccelerator(item, KeyEvent.VK_0, true);

        viewMenu.addSeparator();
        viewMenu.add(item = MenuHelper.createCheckboxMenuItem(actions.toggleAppToolbarVisibility, ToolsetConfig.APP_TOOLBAR.get()));
        setAccelerator(item, KeyEvent.VK_1, true);

        viewMenu.addSeparator();
        var caps = SWC.get(AppCapabilities.class);
        // Without the forge capability, the item and its Shift+2 shortcut are both left out.
        if(caps.forgeEnabled()) {
            viewMenu.add(item = MenuHelper.createMenuItem(actions.showForge));
            setAccelerator(item, KeyEvent.VK_2, true);
        }

        item = MenuHelper.createMenuItem(actions.showChat);

        viewMenu.add(item = MenuHelper.createMenuItem(actions.showHelp));
        setAccelerator(item, KeyEvent.VK_3, true);

        viewMenu.add(item = MenuHelper.createMenuItem(actions.projectSettings));
        setAccelerator(item, KeyEvent.VK_4, true);
        // Replaces the label taken from the action, on this item only.
        item.setText(lang.get("sb.settings.toggle"));

        // Log Menu
        viewMenu.addSeparator();
        viewMenu.add(item = MenuHelper.createMenuItem(actions.toggleLogViewerVisibility));
        setAccelerator(item, KeyEvent.VK_5, true);
    }

    /**
     * Creates the {@code menu.top.help} menu.
     * @return The created menu.
     */
    private JMenu createHelpMenu()
    {
        AppActions actions = AppActions.get();

        JMenu menu = MenuHelper.createTopMenu(lang.get("menu.top.help"));

        menu.add(MenuHelper.createMenuItem(actions.showCrashCourse));
        menu.addSeparator();

        menu.add(MenuHelper.createMenuItem(actions.showFaq));
        menu.addSeparator();

        menu.add(MenuHelper.createMenuItem(actions.showJavadoc));
        menu.addSeparator();

        // The About item is left out on macOS; Credits is shown on every OS.
        if(!OS.isMacOSX()) {
            menu.add(MenuHelper.createMenuItem(actions.showAbout));
        }
        menu.add(MenuHelper.createMenuItem(actions.showCredits));

        return menu;
    }

    /**
     * Combines the platform menu shortcut mask with an optional Shift. For example, VK_S with
     * shift false gives Ctrl+S on Windows or Cmd+S on macOS, and shift true makes it Ctrl+Shift+S
     * or Cmd+Shift+S.
     */
    public static void setAccelerator(JMenuItem item, int key, boolean shift)
    {
        if (shift)
        {
            item.setAccelerator(KeyStroke.getKeyStroke(key, InputEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
        else
        {
            item.setAccelerator(KeyStroke.getKeyStroke(key, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        }
    }

    /**
     * Parses a KeyStroke string such as "alt ENTER". An unparseable string makes getKeyStroke
     * return null, which removes the item's accelerator.
     */
    public static void setDirectAccelerator(JMenuItem item, String s)
    {
        item.setAccelerator(KeyStroke.getKeyStroke(s));
    }

    /**
     * Works on the item created by createToolsMenu during construction.
     */
    public void convertKitText(String text)
    {
        convertKit.setText(text);
    }
}
