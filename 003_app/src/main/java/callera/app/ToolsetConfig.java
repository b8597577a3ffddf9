package callera.app;

import callera.core.api.config.ConfigKey;
import callera.core.api.config.ConfigKeyList;

/**
 * Settings of the application toolkit, collected by Config (registered as a ConfigKeyList
 * service). The ONCE_ flags start true and are cleared once their notice has been shown.
 */
public class ToolsetConfig implements ConfigKeyList
{
	/**
	 * Whether the FlatLaf look with its themes is used; read once at start.
	 */
	public static final ConfigKey<Boolean> FEATURE_THEMES = new ConfigKey<>("feature.themes", Boolean.TRUE);
	/**
	 * The id of the chosen theme (Lnf.ThemeChoice).
	 */
	public static final ConfigKey<String> ACTIVE_THEME = new ConfigKey<>("theme");

	public static final ConfigKey<Integer> APP_WIDTH = new ConfigKey<>("app.width", Integer.valueOf(1024));
	public static final ConfigKey<Integer> APP_HEIGHT = new ConfigKey<>("app.height", Integer.valueOf(768));
	public static final ConfigKey<Boolean> APP_TOOLBAR = new ConfigKey<>("app.toolbar", Boolean.TRUE);
	public static final ConfigKey<Boolean> TAB_LAYOUT = new ConfigKey<>("app.tablayout");
	public static final ConfigKey<Boolean> COLORED_TABS = new ConfigKey<>("app.coloredtabs");
	/**
	 * The path key of the launch configuration the toolbar's run button uses.
	 */
	public static final ConfigKey<String> CURR_PLATFORM = new ConfigKey<>("app.platform", "");

	public static final ConfigKey<Boolean> PREFS_AUTOSAVE = new ConfigKey<>("prefs.autosave", Boolean.FALSE);
	public static final ConfigKey<Boolean> PREFS_GCI_AUTOUPDATE = new ConfigKey<>("prefs.gci.autoupdate", Boolean.TRUE);
	public static final ConfigKey<Boolean> PREFS_REPOSITORIES_ENABLED = new ConfigKey<>("prefs.repositories", Boolean.FALSE);
	public static final ConfigKey<Boolean> EXTENSION_UPDATES_NOTIFY = new ConfigKey<>("prefs.extension.updates", Boolean.TRUE);
	/**
	 * The index of the image resize method (0 nearest neighbour, 1 bilinear, higher values smoother methods).
	 */
	public static final ConfigKey<Integer> RESIZE_METHOD = new ConfigKey<>("prefs.resize", Integer.valueOf(0));
	/**
	 * Set once the user has been asked about reloading a document.
	 */
	public static final ConfigKey<Boolean> RELOAD_FIRST_TIME = new ConfigKey<>("prefs.reload.asked", Boolean.FALSE);

	public static final ConfigKey<Boolean> ONCE_WELCOME = new ConfigKey<>("once.welcome", Boolean.TRUE);
	public static final ConfigKey<Boolean> ONCE_LEGEND = new ConfigKey<>("once.legend", Boolean.TRUE);
	public static final ConfigKey<Boolean> ONCE_ANDROID_DEVICE = new ConfigKey<>("once.android.device", Boolean.TRUE);
	public static final ConfigKey<Boolean> ONCE_PRO_UPSELL = new ConfigKey<>("once.pro.upsell", Boolean.TRUE);
	public static final ConfigKey<Boolean> ONCE_IOS_UPSELL = new ConfigKey<>("once.ios.upsell", Boolean.TRUE);
	/**
	 * Set once Xcode has been launched from the editor.
	 */
	public static final ConfigKey<Boolean> ONCE_LAUNCH_XCODE = new ConfigKey<>("once.launch.xcode", Boolean.FALSE);

	public static final ConfigKey<Boolean> AUTO_LOGS = new ConfigKey<>("logviewer.auto", Boolean.FALSE);
	public static final ConfigKey<Integer> LOGVIEWER_WIDTH = new ConfigKey<>("logviewer.width", Integer.valueOf(800));
	public static final ConfigKey<Integer> LOGVIEWER_HEIGHT = new ConfigKey<>("logviewer.height", Integer.valueOf(600));
	public static final ConfigKey<Boolean> LOGVIEWER_MAXIMIZED = new ConfigKey<>("logviewer.maximized", Boolean.FALSE);
	public static final ConfigKey<Boolean> LOGVIEWER_ONTOP = new ConfigKey<>("logviewer.ontop", Boolean.FALSE);
	public static final ConfigKey<Boolean> LOGVIEWER_HIDE_STACKTRACE_COLUMN = new ConfigKey<>("logviewer.hide.stacktrace", Boolean.FALSE);
	public static final ConfigKey<Boolean> LOGVIEWER_HIDE_LEVEL_COLUMN = new ConfigKey<>("logviewer.hide.level", Boolean.FALSE);
	public static final ConfigKey<Boolean> LOGVIEWER_HIDE_TIME_COLUMN = new ConfigKey<>("logviewer.hide.time", Boolean.FALSE);
	public static final ConfigKey<Boolean> LOGVIEWER_HIDE_SOURCE_COLUMN = new ConfigKey<>("logviewer.hide.source", Boolean.FALSE);
}
