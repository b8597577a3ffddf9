/*
 * Declares the core configuration keys as public static ConfigKey fields, which Config.init finds
 * by reflection after ServiceLoader instantiates this class. Each field must therefore be declared
 * with the exact type ConfigKey and a concrete type argument. That argument (String, Boolean or
 * Integer here) becomes the data type that Config's put and fetch methods check against. The
 * string passed to the constructor is the id used both in the map and in the preference files.
 * Keys built with a second argument have that value stored as a default during initialization,
 * where a Windows registry entry may replace it. Keys built with one argument have no map entry
 * until they are set or loaded from a file.
 */
package callera.core;

import java.util.Locale;

import callera.core.api.config.ConfigKey;
import callera.core.api.config.ConfigKeyList;

/**
 * This is a list of keys that are distributed within core, collected
 * by {@link Config} on initialization.
 */
public class CoreConfig  implements ConfigKeyList
{
	/**
	 * A default of "" is not null, so these keys are in the map after init, unlike USERNAME and
	 * PASSWORD below.
	 */
	public static final ConfigKey<String> DEFAULT_USERNAME = new ConfigKey<>("global.default.user", "");
	public static final ConfigKey<String> DEFAULT_PASSWORD = new ConfigKey<>("global.default.password", "");
	
	public static final ConfigKey<Boolean> EDUCATION_MODE = new ConfigKey<>("global.training", Boolean.FALSE);
	
	/**
	 * Field names and ids differ here. Files and the registry use the id, so after an id string
	 * changes, values saved under the old id are read back only as untyped strings.
	 */
	public static final ConfigKey<Boolean> GLOBAL_EULA = new ConfigKey<>("global.minimized", Boolean.TRUE);
	public static final ConfigKey<String> GLOBAL_EULA_TIME = new ConfigKey<>("global.time");
	public static final ConfigKey<Boolean> GLOBAL_EULA_SUBMITTED = new ConfigKey<>("global.iconified");
	
	public static final ConfigKey<String> GLOBAL_WORKDIR = new ConfigKey<>("global.workdir");
	public static final ConfigKey<String> WORKDIR_STYLE = new ConfigKey<>("global.workdir.style");
	public static final ConfigKey<Boolean> NEW_EXT_STYLE = new ConfigKey<>("global.extension.style");
	public static final ConfigKey<Boolean> NEW_ENGINE_EXT_STYLE = new ConfigKey<>("global.engine.extension.style");
	public static final ConfigKey<String> LOCAL_WORKDIR = new ConfigKey<>("local.workdir");
	public static final ConfigKey<String> LOCAL_WORKDIR_STYLE = new ConfigKey<>("local.workdir.style");
	public static final ConfigKey<Boolean> LOCAL_WORKDIR_ENABLED = new ConfigKey<>("local.workdir.enabled");
	public static final ConfigKey<Boolean> USE_USERNAME = new ConfigKey<>("global.useuser");
	/**
	 * The default is the language code of the English locale, computed when the class loads.
	 */
	public static final ConfigKey<String> GLOBAL_LOCALE = new ConfigKey<>("global.locale", Locale.ENGLISH.getLanguage());

	public static final ConfigKey<Boolean> PREFS_AUTH = new ConfigKey<>("prefs.auth");
	public static final ConfigKey<Boolean> PREFS_AUTODOWNLOAD = new ConfigKey<>("prefs.autodownload", Boolean.TRUE);
	public static final ConfigKey<Boolean> PREFS_AUTOCOMMIT = new ConfigKey<>("prefs.autocommit", Boolean.FALSE);
		
	/**
	 * These two have no default. Config.initWorkspace writes the auths file only when both are
	 * present in the map.
	 */
	public static final ConfigKey<String> USERNAME = new ConfigKey<>("global.user");
	public static final ConfigKey<String> PASSWORD = new ConfigKey<>("global.password");
	/**
	 * An Integer key without a default, so fetchInt returns 0 when it is unset.
	 */
	public static final ConfigKey<Integer> USERGROUP = new ConfigKey<>("global.group");

	public static final ConfigKey<Boolean> DEBUG = new ConfigKey<>("debug", Boolean.FALSE);
	
	public static final ConfigKey<Boolean> SIGNED_IN = new ConfigKey<>("signin", Boolean.FALSE);
	
	public static final ConfigKey<Boolean> RUN_MONITOR = new ConfigKey<>("preview.showfps", Boolean.FALSE);
	public static final ConfigKey<Boolean> PREVIEW_DEBUG_DRAW = new ConfigKey<>("preview.debugdraw", Boolean.FALSE);
	public static final ConfigKey<Boolean> USE_GCI_LOGGING = new ConfigKey<>("preview.gcilog", Boolean.FALSE);
	
	/**
	 * Because the default is an Integer, putDefault converts a registry string for this key with
	 * Integer.valueOf.
	 */
	public static final ConfigKey<Integer> IMAGE_EDITOR = new ConfigKey<>("ext.imageeditor", Integer.valueOf(0));
	public static final ConfigKey<String> IMAGE_EDITOR_PATH = new ConfigKey<>("ext.imageeditor.path", "");
	public static final ConfigKey<String> SOUND_EDITOR = new ConfigKey<>("ext.soundeditor", "");
	
	public static final ConfigKey<Integer> CODE_EDITOR = new ConfigKey<>("ext.codeeditor", Integer.valueOf(0));
	public static final ConfigKey<String> TERMINAL_EMULATOR = new ConfigKey<>("ext.terminal", "");
	
	public static final ConfigKey<String> GIT_GUI = new ConfigKey<>("ext.git.gui", "");
	
	public static final ConfigKey<String> CODE_EDITOR_PATH = new ConfigKey<>("ext.codeeditor.path", "");
	
	public static final ConfigKey<String> WIN8_SDK_PATH = new ConfigKey<>("ext.win8sdk.path", "");
	public static final ConfigKey<String> XCODE_PATH = new ConfigKey<>("ext.xcode.path", "");
	public static final ConfigKey<Boolean> XCODE_IGNORE_SELECT = new ConfigKey<>("ext.xcode.ignoreselect", Boolean.FALSE);
	public static final ConfigKey<String> VSCODE_PATH = new ConfigKey<>("ext.vscode");
	
	public static final ConfigKey<String> PROXY_HOST = new ConfigKey<>("proxy.host", "");
	/**
	 * The port is typed as String, so calling fetchInt on this key fails the type check with
	 * IllegalArgumentException.
	 */
	public static final ConfigKey<String> PROXY_PORT = new ConfigKey<>("proxy.port", "");
	public static final ConfigKey<String> PROXY_AUTH_USERNAME = new ConfigKey<>("proxy.username", "");
	public static final ConfigKey<String> PROXY_AUTH_PASSWORD = new ConfigKey<>("proxy.password", "");
	
	public static final ConfigKey<Boolean> IOS_CACHE = new ConfigKey<>("ios.cache", Boolean.FALSE);
	public static final ConfigKey<Boolean> FLASH_CACHE = new ConfigKey<>("flash.player.cache");
	
	public static final ConfigKey<Boolean> PLANS_CACHE = new ConfigKey<>("numbers.cache");
	
	//In milliseconds.
	public static final ConfigKey<Integer> CONNECTION_TIMEOUT = new ConfigKey<>("net.timeout", Integer.valueOf(8000));
	
	public static final ConfigKey<String> CUSTOM_JAVA_HOME = new ConfigKey<>("java.path", "");
	
	public static final ConfigKey<String> LOCAL_IPV4_ADDRESS = new ConfigKey<>("ipv4.local");
	public static final ConfigKey<Boolean> LOCALHOST_ONLY_TESTING = new ConfigKey<>("testing.network.localonly", Boolean.TRUE);
	
	public static final ConfigKey<Boolean> COMPILE_CACHE_ENABLED = new ConfigKey<>("hxcpp.ccache.enabled");
	public static final ConfigKey<String> COMPILE_CACHE_LOCATION = new ConfigKey<>("hxcpp.ccache.loc");
	public static final ConfigKey<Integer> COMPILE_CACHE_MAX_SIZE = new ConfigKey<>("hxcpp.ccache.maxsize");

	/* Whether the output folder is flagged. */
	public static final ConfigKey<Boolean> OUTPUT_FOLDER_FLAGGING = new ConfigKey<>("output.folder.flagging", Boolean.FALSE);

	/* Whether the Haxe compile server is managed internally. */
	public static final ConfigKey<Boolean> HAXE_COMPILE_SERVER_MANAGED = new ConfigKey<>("haxe.compile.server.managed", Boolean.FALSE);

	/* Default port of the Haxe compile server. */
	public static final ConfigKey<Integer> HAXE_COMPILE_SERVER_PORT = new ConfigKey<>("haxe.compile.server.port", Integer.valueOf(6000));

	/**
	 * Deprecated keys are still collected and still get their defaults, because Config reads every
	 * ConfigKey field regardless of annotations.
	 */
	@Deprecated
	public static final ConfigKey<String> ANDROID_BUILDS_PATH = new ConfigKey<>("android.builds.path");
	@Deprecated
	public static final ConfigKey<String> CUSTOM_ANDROID_NDK_PATH = new ConfigKey<>("ext.android.ndk", "");
	@Deprecated
	public static final ConfigKey<String> CUSTOM_ANDROID_SDK_PATH = new ConfigKey<>("ext.android.sdk", "");
	
	/**
	 * Feature flags are ordinary Boolean keys. Of the two here, only FEATURE_GIT_SUPPORT defaults
	 * to true.
	 */
	public static final ConfigKey<Boolean> FEATURE_HAXE_COMPILE_SERVER = new ConfigKey<>("feature.haxe.compile.server", Boolean.FALSE);
	public static final ConfigKey<Boolean> FEATURE_GIT_SUPPORT = new ConfigKey<>("feature.git", Boolean.TRUE);

	public static final ConfigKey<Boolean> LANGUAGE_DEBUG = new ConfigKey<>("lang.debug", Boolean.FALSE);
}
