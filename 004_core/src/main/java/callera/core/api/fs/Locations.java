/*
 * Works out where the program keeps its install resources, caches, library, logs, preferences and
 * temporary files, and publishes each one as a LocationProvider key. Class loading first picks
 * five default folders. When the CALLERA_NEW_LOCATIONS system property is true they come from
 * per-OS standard locations; otherwise they come from the legacy workspace read through
 * readLegacyWorkspaceLocation. The keys are built next, and their path templates refer to one
 * another through placeholders named after other keys, such as ${callera.library}. The remaining
 * static helpers join file names onto resolved keys through LocationProvider.DefaultLocations, and
 * the legacy helpers read and write a global preferences file with an optional Windows registry
 * override.
 */
package callera.core.api.fs;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;

import callera.core.io.FileHelper;
import callera.core.io.Loader;
import callera.core.lib.IProject;
import callera.core.util.OS;
import callera.core.util.WinRegistryHelper;

/**
 * Static-only holder whose initializers run in source order, so the DEFAULT_* folders are set by
 * the first static block before the keys that read them, and PROGRAM_FILES is set by the last
 * block.
 */
public final class Locations 
{
    private Locations() {
    }

    private static final Logger log = Logger.getLogger(Locations.class);

    /**
     * The pattern yields digit groups joined by dashes and one underscore, with no colons or
     * spaces, and such names sort in time order. The fixed English locale keeps output independent
     * of the default locale, and one shared FastDateFormat instance serves all threads.
     */
    public static final FastDateFormat FILENAME_DATE_TIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH);

    /**
     * Date-only variant of the same pattern, used for per-day names such as the log ZIP.
     */
    public static final FastDateFormat FILENAME_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * Relative prefix with a trailing slash so names can be appended directly, as in "res/global/"
     * plus "splash.png".
     */
    public static final String RES_FOLDER = "res/";

    public static final String RES_GLOBAL_FOLDER = RES_FOLDER + "global/";

    /**
     * JVM working directory captured once at class load; the install folder key uses it on every
     * OS except the one detected by OS.isChrome.
     */
    public static final String USER_DIR = System.getProperty("user.dir");

    /**
     * Assigned in every non-throwing branch of the static block below, which must run before the
     * lookup keys that take it as their default.
     */
    private static String DEFAULT_APPCACHE_FOLDER;

    /**
     * In legacy mode this equals the per-user app-cache default, so both caches share one folder.
     */
    private static String DEFAULT_GLOBALAPPCACHE_FOLDER;

    /**
     * In legacy mode this is the workspace folder itself.
     */
    private static String DEFAULT_LIBRARY_FOLDER;

    /**
     * In legacy mode this is the logs subfolder of the workspace.
     */
    private static String DEFAULT_LOGS_FOLDER;

    private static String DEFAULT_PREFS_FOLDER;

    // Whether the standard per-OS locations are used instead of the legacy workspace layout
    public static final boolean USE_NEW_PATHS = Boolean.getBoolean("CALLERA_NEW_LOCATIONS");

    static {
        // Boolean.getBoolean is true only when the property text is "true", ignoring case, so an
        // unset property or any other value keeps the legacy workspace layout.
        if (USE_NEW_PATHS) {
            if (OS.isWindows()) {
                if (OS.isWindowsVersionOrNewer(OS.WINDOWS_VISTA)) {
                    // From Vista on, Shell32Util queries the known-folder API and returns absolute
                    // paths, so these defaults need no variable expansion; the returned backslash
                    // paths get forward-slash suffixes.
                    DEFAULT_APPCACHE_FOLDER = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_LocalAppData) + "/Callera";
                    DEFAULT_GLOBALAPPCACHE_FOLDER = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_ProgramData) + "/Callera";
                    DEFAULT_LIBRARY_FOLDER = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_Documents) + "/Callera/library";
                    DEFAULT_LOGS_FOLDER = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_LocalAppData) + "/Callera/logs";
                    DEFAULT_PREFS_FOLDER = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_RoamingAppData) + "/Callera/prefs";
                }
                else {
                    // Older Windows has no known folders, so these are templates whose
                    // ${USERPROFILE} and ${ALLUSERSPROFILE} placeholders are left for later
                    // expansion.
                    DEFAULT_APPCACHE_FOLDER = "${USERPROFILE}/Local Settings/Application Data/Callera";
                    DEFAULT_GLOBALAPPCACHE_FOLDER = "${ALLUSERSPROFILE}/Application Data/Callera";
                    DEFAULT_LIBRARY_FOLDER = "${USERPROFILE}/My Documents/Callera";
                    DEFAULT_LOGS_FOLDER = "${USERPROFILE}/Local Settings/Application Data/Callera/logs";
                    DEFAULT_PREFS_FOLDER = "${USERPROFILE}/Application Data/Callera/prefs";
                }
            }
            else if (OS.isLinux()) {
                // Checked only for whether XDG variables exist; their values stay as ${...}
                // placeholders in the templates.
                final Map<String, String> env = System.getenv();

                // With XDG_DATA_HOME unset and HOME at /home/a, the template
                // ${HOME}/.local/share/callera would expand to /home/a/.local/share/callera.
                DEFAULT_APPCACHE_FOLDER = env.containsKey("XDG_DATA_HOME") ? "${XDG_DATA_HOME}/callera" : "${HOME}/.local/share/callera";
                DEFAULT_GLOBALAPPCACHE_FOLDER = "/usr/local/share/callera";
                DEFAULT_LIBRARY_FOLDER = env.containsKey("XDG_DATA_HOME") ? "${XDG_DATA_HOME}/callera/library" : "${HOME}/.local/share/callera/library";
                // Logs follow XDG_DATA_HOME when it is set, but fall back to the state directory
                // under .local/state rather than the data directory when it is unset.
                DEFAULT_LOGS_FOLDER = env.containsKey("XDG_DATA_HOME") ? "${XDG_DATA_HOME}/callera/logs" : "${HOME}/.local/state/callera/logs";
                // Preferences depend on XDG_CONFIG_HOME, independent of the data-home check above.
                DEFAULT_PREFS_FOLDER = env.containsKey("XDG_CONFIG_HOME") ? "${XDG_CONFIG_HOME}/callera/prefs" : "${HOME}/.config/callera/prefs";
            }
            else if (OS.isMacOSX()) {
                DEFAULT_APPCACHE_FOLDER = "${HOME}/Library/Application Support/Callera";
                DEFAULT_GLOBALAPPCACHE_FOLDER = "/Users/Shared/Library/Application Support/Callera";
                DEFAULT_LIBRARY_FOLDER = "${HOME}/Library/Application Support/Callera/library";
                DEFAULT_LOGS_FOLDER = "${HOME}/Library/Logs/Callera";
                DEFAULT_PREFS_FOLDER = "${HOME}/Library/Preferences/Callera";
            }
            else if (OS.isChrome()) {
                // On this platform all five defaults are fixed absolute paths, and the global
                // cache shares the per-user cache folder.
                DEFAULT_APPCACHE_FOLDER = "/files/localdata/Callera";
                DEFAULT_GLOBALAPPCACHE_FOLDER = "/files/localdata/Callera";
                DEFAULT_LIBRARY_FOLDER = "/files/data/Callera/library";
                DEFAULT_LOGS_FOLDER = "/files/data/Callera/logs";
                DEFAULT_PREFS_FOLDER = "/files/data/Callera/prefs";
            }
            else {
                // An error thrown here aborts class initialization, and the first code that
                // touches the class sees ExceptionInInitializerError.
                throw new AssertionError();
            }
        }
        else {
            // The legacy prefs file and registry are read once here, during class loading, and the
            // five defaults are fixed from that single read.
            final LegacyWorkspaceLocation workspaceInfo = readLegacyWorkspaceLocation();
            // With SW_PREFIX, a configured directory D becomes D plus the fixed subfolder suffix;
            // ROOT uses D as it is.
            final String workspaceDir = workspaceInfo.workspaceDir() + (workspaceInfo.style().isRoot() ? "" : "/stencylworks");

            DEFAULT_APPCACHE_FOLDER = workspaceInfo.appData();
            DEFAULT_GLOBALAPPCACHE_FOLDER = workspaceInfo.appData();
            DEFAULT_LIBRARY_FOLDER = workspaceDir;
            DEFAULT_LOGS_FOLDER = workspaceDir + "/logs";
            DEFAULT_PREFS_FOLDER = workspaceDir + "/prefs";
        }
    }

    // Where the program was loaded from
    public static final LocationProvider.LocationKey INSTALL_FOLDER = LocationProvider.constant("callera.install", OS.isChrome() ? "/app/" : USER_DIR),

    USER_HOME = LocationProvider.constant("user.home", OS.isWindows() ? "${HOMEDRIVE}${HOMEPATH}" : System.getProperty("user.home")),

    // Scripts, libraries and other resources shipped with the installation
    INSTALL_BEHAVIORS = LocationProvider.constant("callera.install.behaviors", "${callera.install}/behaviors"),
    INSTALL_FONTS = LocationProvider.constant("callera.install.fonts", "${callera.install}/data/fonts"),
    INSTALL_LANG = LocationProvider.constant("callera.install.lang", "${callera.install}/lang"),
    INSTALL_BEHAVIOR_ICONS = LocationProvider.constant("callera.install.behavior-icons", "${callera.install}/data/behavior-icons"),
    INSTALL_PLAF = LocationProvider.constant("callera.install.plaf", "${callera.install}/plaf"),

    INSTALLATION_LOCAL_PREFS = LocationProvider.lookup("callera.install.prefs", "${callera.install}/prefs/LocalCalleraWorks.prefs"),
    INSTALLATION_DEFAULT_PREFS = LocationProvider.file("${callera.install}/prefs/install.txt"),

    // Temporary locations inside the temporary root
    TEMP_XCODE = LocationProvider.constant("callera.temp.xcode", "${callera.temp}/xcode"),
    TEMP_SCRATCH = LocationProvider.constant("callera.temp.scratch", "${callera.temp}/scratch"),
    TEMP_FORGE = LocationProvider.constant("callera.temp.forge", "${callera.temp}/forge"),
    TEMP_UPDATER = LocationProvider.constant("callera.temp.updater", "${callera.temp}/updater"),

    // Temporary Root: Automatically create a random temporary directory for storing
    // temporary data in a unique location per application launch.
    CALLERA_TEMP = LocationProvider.deferred("callera.temp", Locations::generateTemporaryFolder),

    CALLERA_APPCACHE = LocationProvider.lookup("callera.appcache", DEFAULT_APPCACHE_FOLDER),
    CALLERA_GLOBALAPPCACHE = LocationProvider.lookup("callera.globalappcache", DEFAULT_GLOBALAPPCACHE_FOLDER),
    CALLERA_LIBRARY = LocationProvider.lookup("callera.library", DEFAULT_LIBRARY_FOLDER),

    WS_LOGS = LocationProvider.lookup("callera.ws.logs", DEFAULT_LOGS_FOLDER),
    WS_PREFS = LocationProvider.lookup("callera.ws.prefs", DEFAULT_PREFS_FOLDER),

    WS_APPCACHE_ANDROID = LocationProvider.lookup("callera.ws.android-sdk", USE_NEW_PATHS ? "${callera.globalappcache}/android-sdk" : "${callera.library}/android-sdk"),
    WS_TOOLS = LocationProvider.lookup("callera.ws.tools", "${callera.globalappcache}/tools"),

    WS_ANDROID_BUILDS = LocationProvider.lookup("callera.ws.android-builds", USE_NEW_PATHS ? "${callera.appcache}/android-builds" : "${callera.library}/android-builds"),
    WS_CPPIA = LocationProvider.lookup("callera.ws.cppia", USE_NEW_PATHS ? "${callera.appcache}/cppia" : "${callera.library}/cppia"),
    WS_OPENFL_GAMES = LocationProvider.lookup("callera.ws.games.openfl", USE_NEW_PATHS ? "${callera.appcache}/games-generated" : "${callera.library}/games-generated"),
    WS_FLASH_PREVIEW = LocationProvider.lookup("callera.ws.flash-preview", USE_NEW_PATHS ? "${callera.appcache}/preview" : "${callera.library}/preview"),

    WS_REPOSITORIES = LocationProvider.lookup("callera.ws.repositories", USE_NEW_PATHS ? "${callera.appcache}/repositories/4.2" : "${callera.library}/repositories/4.2"),

    // Local repository of installed Haxelibs
    WS_HAXELIB = LocationProvider.lookup("callera.ws.haxelib", "${callera.appcache}/haxelib"),

    WS_GIT_CACHE = LocationProvider.lookup("callera.ws.git.cache", "${callera.appcache}/git-cache"),
    WS_GIT_LOCKS = LocationProvider.lookup("callera.ws.git.locks", "${callera.appcache}/git-locks"),

    WS_ISSUES = LocationProvider.file(USE_NEW_PATHS ? "${callera.appcache}/issues.xml" : "${callera.library}/issues.xml"),
    // Game Library and Language Libraries, etc.
    WS_GAMES = LocationProvider.lookup("callera.ws.games", "${callera.library}/games"),
    WS_LANG = LocationProvider.lookup("callera.ws.lang", "${callera.library}/lang"),
    WS_EXTENSIONS = LocationProvider.lookup("callera.ws.extensions", "${callera.library}/extensions"),
    WS_ENGINE_EXTENSIONS = LocationProvider.lookup("callera.ws.engine-extensions", "${callera.library}/engine-extensions"),
    WS_TEMPLATES = LocationProvider.lookup("callera.ws.templates", "${callera.library}/templates"),

    // General Preferences
    WS_PREFS_BOOT = LocationProvider.file("${callera.ws.prefs}/boot.txt"),
    WS_PREFS_AUTHS = LocationProvider.file("${callera.ws.prefs}/auth.txt"),

    WS_PREFS_FAVS = LocationProvider.file("${callera.ws.prefs}/favorites.xml"),
    WS_PREFS_PICKER_FAVS = LocationProvider.file("${callera.ws.prefs}/picker-favorites.xml"),
    WS_PREFS_BASE_PALETTE = LocationProvider.file("${callera.ws.prefs}/base-palette.xml"),
    WS_PREFS_BASE_EVENTS = LocationProvider.file("${callera.ws.prefs}/base-events.xml"),
    WS_PREFS_LAUNCH_CONFIGS = LocationProvider.file("${callera.ws.prefs}/launch-configs.xml"),

    WS_PREFS_GIT_CONFIG = LocationProvider.file("${callera.ws.prefs}/.gitconfig"),
    WS_PREFS_JGIT_CONFIG = LocationProvider.file("${callera.ws.prefs}/.jgitconfig"),
    WS_PREFS_GIT_CREDENTIAL_STORE = LocationProvider.file("${callera.ws.prefs}/.git-credentials"),

    WS_LANG_LOCALES = LocationProvider.file("${callera.ws.lang}/locales.txt"),

    // Chrome web application as a ZIP
    CHROME_WEBAPP = LocationProvider.file("${callera.ws.flash-preview}/webapp.zip"),

    // Flash SWF output and Flash Player locations
    FLASH_SWF = LocationProvider.file("${callera.ws.flash-preview}/Game.swf"),
    FLASH_DEBUGGER_CONFIG = LocationProvider.lookup("flash.debugger-config", "${user.home}/mm.cfg"),
    FLASH_SHARED = LocationProvider.deferred("flash.shared", Locations::getMacromediaFlashBaseLocation),
    FLASH_LOG = LocationProvider.lookup("flash.log", "${flash.shared}/Logs/flashlog.txt"),
    FLASH_SHARED_OBJECTS = LocationProvider.lookup("flash.lso", "${flash.shared}/#SharedObjects");

    // The JVM representation of the Environment Variable %ProgramFiles%
    public static final String PROGRAM_FILES;

    // The JVM representation of the Environment Variable %ProgramFiles(X86)%
    public static final String PROGRAM_FILES_X86;

    /**
     * Relative resource paths built on RES_GLOBAL_FOLDER; this one gives
     * res/global/spinner3grey.gif, and the next two follow the same form.
     */
    public static final String SPLASH_SPINNER = RES_GLOBAL_FOLDER + "spinner3grey.gif";

    public static final String PROGRESS_SPINNER = RES_GLOBAL_FOLDER + "spinner2.gif";

    public static final String SPLASH = RES_GLOBAL_FOLDER + "splash.png";

    /**
     * The package name to use when generating package names to refer to scripts in a user game.
     */
    public static final String SCRIPTS_PACKAGE = "scripts";

    /**
     * Decides whether a configured legacy directory gets the fixed subfolder appended;
     * readLegacyWorkspaceLocation picks it from the global.workdir.style entry.
     */
    public enum LegacyWorkspaceStyle
    {
        /**
         * The workspace lives in a "stencylworks" subfolder of the configured directory.
         */
        SW_PREFIX,

        /**
         * The configured directory is itself the workspace.
         */
        ROOT;

        /**
         * True only for ROOT; the static block uses it to skip the subfolder suffix.
         */
        public boolean isRoot()
        {
            return this == ROOT;
        }
    }

    /**
     * Holds per-OS templates for the workspace, the global prefs file and app data; readers expand
     * them with environment variables before building paths.
     */
    public record LegacyDefaultLocations(String workspace, String prefs, String appData)
    {
    }

    /**
     * rawGlobalPrefs is every entry read from the prefs file, or empty when the file is absent;
     * workspaceDir is already standardized to forward slashes with no trailing slash.
     */
    public record LegacyWorkspaceLocation(Map<String, String> rawGlobalPrefs, String appData, String workspaceDir, LegacyWorkspaceStyle style)
    {
    }

    /**
     * Determine legacy default locations regardless of saved preferences. This data is used
     * to ensure backwards compatibility with the older Callera locations.
     *
     * @return the legacy default locations
     */
    public static LegacyDefaultLocations getLegacyDefaultLocations()
    {
        // Used only to check whether variables exist; the returned templates keep their
        // placeholders.
        final Map<String, String> env = System.getenv();

        String appData;
        String workspace;
        String prefs;

        if (OS.isWindows()) {
            if (OS.isWindowsVersionOrNewer(OS.WINDOWS_VISTA)) {
                // Vista and newer get absolute known-folder paths, while older Windows gets
                // ${USERPROFILE} templates.
                appData = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_LocalAppData) + "/Callera";
                workspace = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_RoamingAppData) + "/Callera";
                prefs = workspace + "/CalleraWorks.prefs";
            }
            else {
                appData = "${USERPROFILE}/Local Settings/Application Data/Callera";
                workspace = "${USERPROFILE}/Application Data/Callera";
                prefs = workspace + "/CalleraWorks.prefs";
            }
        }
        else if (OS.isLinux()) {
            appData = env.containsKey("XDG_DATA_HOME") ? "${XDG_DATA_HOME}/callera" : "${HOME}/.local/share/callera";
            // On Linux and macOS the default workspace is the home folder itself.
            workspace = "${HOME}";
            // On Linux, the prefs file is in a hidden ".CalleraWorks" folder under home, while the
            // workspace is home itself.
            prefs = workspace + "/.CalleraWorks/CalleraWorks.prefs";
        }
        else if (OS.isMacOSX()) {
            appData = "${HOME}/Library/Application Support/Callera";
            workspace = "${HOME}";
            prefs = workspace + "/CalleraWorks.prefs";
        }
        else {
            // Only Windows, Linux and macOS are handled; any other OS throws AssertionError.
            throw new AssertionError();
        }

        if (OS.isWindows()) {
            // Reads a string value from HKEY_LOCAL_MACHINE under the program's registry key; any
            // failure, such as a missing key or value, yields null so the defaults stay in place.
            final Function<String, String> regLookup  = key -> {
                try {
                    return Advapi32Util.registryGetStringValue(
                            WinReg.HKEY_LOCAL_MACHINE, WinRegistryHelper.WIN_REGISTRY_LOC, key);
                }
                catch (Win32Exception ignored) {
                }
                catch (RuntimeException ignored) {
                }
                return null;
            };

            String registryDefault = regLookup.apply("global.workdir");

            // A missing or blank registry value keeps the per-OS default workspace.
            if (registryDefault != null && !registryDefault.trim().isEmpty()) {
                workspace = registryDefault;

                String useUser = regLookup.apply("global.useuser");
                // Boolean.parseBoolean accepts only "true", ignoring case. With global.workdir
                // "D:\Work" and global.useuser "true", the workspace becomes
                // "D:\Work/${USERNAME}", one folder per Windows user once expanded.
                if (useUser != null && !useUser.trim().isEmpty() && Boolean.parseBoolean(useUser)) {
                    // A separator is added only when none ends the path, so "D:\Work\" yields
                    // "D:\Work\${USERNAME}" without doubling it.
                    if (!workspace.endsWith("/") && !workspace.endsWith("\\")) {
                        workspace += "/";
                    }
                    workspace += "${USERNAME}";
                }
            }
        }

        // The registry override changes only the workspace; prefs still points at the per-OS
        // default file.
        return new LegacyDefaultLocations(workspace, prefs, appData);
    }

    /**
     * Read the raw data from the legacy workspace location and standardize it.
     *
     * @return the normalized workspace location including preferences
     */
    public static LegacyWorkspaceLocation readLegacyWorkspaceLocation()
    {
        final Map<String, String> env = System.getenv();

        final LegacyDefaultLocations defaults = getLegacyDefaultLocations();
        // StrSubstitutor.replace fills ${NAME} placeholders from the environment map and leaves
        // names not found in it as written.
        final Path workspacePath = Path.of(StrSubstitutor.replace(defaults.workspace(), env));

        final Path globalPrefsPath = Path.of(StrSubstitutor.replace(defaults.prefs(), env));
        String workspaceDir = null;

        LegacyWorkspaceStyle style = LegacyWorkspaceStyle.SW_PREFIX;
        final Map<String, String> globalMap = new HashMap<>();

        // A missing prefs file is not an error: globalMap stays empty and the default workspace
        // and SW_PREFIX style are used.
        if (Files.exists(globalPrefsPath)) {
            Loader.readLocalDictionary(globalPrefsPath.toAbsolutePath().toString(), globalMap);
            // A workspace read from the file is taken as written; its placeholders are not
            // expanded with the environment.
            workspaceDir = globalMap.get("global.workdir");

            // Only the exact, case-sensitive value "root" selects ROOT; any other value keeps
            // SW_PREFIX.
            if (globalMap.containsKey("global.workdir.style") && globalMap.get("global.workdir.style").equals("root")) {
                style = LegacyWorkspaceStyle.ROOT;
            }
        }

        // A blank entry counts as missing. The default is made absolute, and a relative path is
        // resolved against the working directory.
        if (workspaceDir == null || workspaceDir.isBlank()) {
            workspaceDir = workspacePath.toAbsolutePath().toString();
        }

        // This turns backslashes into slashes and drops one trailing slash, so "C:\Games\Stencyl\"
        // becomes "C:/Games/Callera". Without it, the "/stencylworks" suffix could produce a
        // doubled separator.
        final Function<String, String> standardize = path -> StringUtils.removeEnd(path.replace('\\', '/'), "/");

        workspaceDir = standardize.apply(workspaceDir);

        return new LegacyWorkspaceLocation(globalMap, defaults.appData(), workspaceDir, style);
    }

    /**
     * Stores the workspace directory in the legacy global preferences file.
     *
     * @param workspaceDir the new workspace directory
     */
    public static void writeLegacyWorkspaceLocation(String workspaceDir)
    {
        final Map<String, String> env = System.getenv();

        final LegacyDefaultLocations defaults = getLegacyDefaultLocations();
        // The prefs path is resolved the same way readLegacyWorkspaceLocation resolves it, so both
        // methods use one file.
        final Path globalPrefsPath = Path.of(StrSubstitutor.replace(defaults.prefs(), env));

        HashMap<String, Object> globalMap = new HashMap<>();

        // Existing entries are loaded first so the rewrite keeps every other key, such as
        // global.workdir.style; only global.workdir is replaced.
        if (Files.exists(globalPrefsPath)) {
            Loader.readLocalDictionary(globalPrefsPath.toAbsolutePath().toString(), globalMap);
        }

        // The directory is stored as given, without the slash standardization that is applied when
        // reading.
        globalMap.put("global.workdir", workspaceDir);

        try {
            // Missing parent folders are created so that the first write on a fresh machine
            // succeeds.
            Files.createDirectories(globalPrefsPath.getParent());
            Loader.writeLocalDictionary(globalPrefsPath.toAbsolutePath().toString(), globalMap);
        }
        catch (IOException e) {
            log.error(e.getMessage(), e);
            // The failure is logged and then rethrown unchecked, so callers see a RuntimeException
            // wrapping the IOException.
            throw new RuntimeException(e);
        }
    }

    private static String generateTemporaryFolder()
    {
        try {
            // createTempFile reserves a unique name in the system temp directory; that file is
            // then deleted and a directory with the same name is created in its place.
            File tempFolder = File.createTempFile("callera", "");

            FileHelper.delete(tempFolder);
            tempFolder.mkdir();
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            tempFolder.deleteOnExit();

            // The canonical form resolves links, such as a symlinked temp root, into one absolute
            // path.
            return tempFolder.getCanonicalPath();
        }
        catch (IOException e) {
            log.error("Could not create temporary sandbox locations.", e);
            // Failure is logged and null is returned instead of an exception.
            return null;
        }
    }

    public static String getLogfile()
    {
        // The name is the current time in FILENAME_DATE_TIME_FORMAT plus ".log", so calls made in
        // different seconds name different files in the logs folder.
        return LocationProvider.DefaultLocations.getLocation(WS_LOGS, FILENAME_DATE_TIME_FORMAT.format(new Date()) + ".log");
    }

    public static String getFilenameForToday()
    {
        return FILENAME_DATE_FORMAT.format(new Date());
    }

    public static String getFilenameForNow()
    {
        return FILENAME_DATE_TIME_FORMAT.format(new Date());
    }

    public static String getLogZipName()
    {
        // The result is "log-" plus the date-only pattern plus ".zip", giving one name per
        // calendar day.
        return "log-" + getFilenameForToday() + ".zip";
    }

    public static String getExtensionPrefsLocation(String name)
    {
        // The parts are joined with the platform separator; name "foo" gives the prefs folder, a
        // separator and "foo.eprefs".
        return LocationProvider.DefaultLocations.getLocation(WS_PREFS) + File.separator + name + ".eprefs";
    }

    public static String getExtensionDataLocation(String name)
    {
        // Same folder as the extension prefs file, differing only in the ".edata" suffix.
        return LocationProvider.DefaultLocations.getLocation(WS_PREFS) + File.separator + name + ".edata";
    }

    public static String getHXProjectDir(IProject game)
    {
        // A blank name would make the result the shared generated-games folder itself, so it is
        // rejected.
        if (game.getName().isBlank()) {
            throw new IllegalStateException();
        }

        // Ends with a separator so callers can append file names directly.
        return LocationProvider.DefaultLocations.getLocation(WS_OPENFL_GAMES) + File.separator + game.getName() + File.separator;
    }

    public static String getGameLocation(String gameName)
    {
        // Trailing separator added for the same reason as in getHXProjectDir.
        return LocationProvider.DefaultLocations.getLocation(WS_GAMES, gameName) + File.separator;
    }

    /**
     * Returns the location of an engine extension. If followLink is set and a
     * "name.extension" link file exists, the path stored in it is returned instead.
     *
     * @param name the extension name
     * @param followLink whether to follow a link file
     * @return the extension location
     */
    public static String getGameExtensionLocation(String name, boolean followLink)
    {
        if (followLink) {
            try {
                // The link file sits in the engine-extensions folder as the name plus
                // ".extension", and its trimmed text is returned as the location.
                final File f = LocationProvider.DefaultLocations.getFile(WS_ENGINE_EXTENSIONS, name + ".extension");

                if (f.exists()) {
                    return FileHelper.readFileToString(f).trim();
                }
            }
            catch (IOException e) {
                // A read failure is logged, and the method falls through to the plain extension
                // folder.
                log.error(e.getMessage(), e);
            }
        }

        // Reached when links are not followed, when no link file exists, or when reading the link
        // file failed.
        return LocationProvider.DefaultLocations.getLocation(WS_ENGINE_EXTENSIONS, name);
    }

    /**
     * Returns the location of an engine extension, following link files.
     *
     * @param name the extension name
     * @return the extension location
     */
    public static String getGameExtensionLocation(String name)
    {
        return getGameExtensionLocation(name, true);
    }

    public static String getDebugKeystoreLocation()
    {
        // Looks for debug.keystore in the .android folder under the user's home; null means no
        // such file exists.
        final File f = LocationProvider.DefaultLocations.getFile(USER_HOME, ".android", "debug.keystore");

        if (f.exists()) {
            return f.getAbsolutePath();
        }

        return null;
    }

    /**
     * Creates a temporary file within the temporary root folder.
     *
     * @return a newly created temporary file
     */
    public static File createTempFile(String prefix, String suffix) throws IOException
    {
        // Files are created inside the per-launch temporary folder rather than the system temp
        // directory.
        return File.createTempFile(prefix, suffix, LocationProvider.DefaultLocations.getFile(CALLERA_TEMP));
    }

    private static String getMacromediaFlashBaseLocation()
    {
        if (OS.isWindows()) {
            // Windows gets an absolute roaming path; macOS and Linux get templates using
            // ${user.home}, the name given to the USER_HOME key.
            String roaming = Shell32Util.getKnownFolderPath(KnownFolders.FOLDERID_RoamingAppData);
            return roaming + "/Macromedia/Flash Player";
        }
        else if (OS.isMacOSX()) {
            return "${user.home}/Library/Preferences/Macromedia/Flash Player";
        }
        else if (OS.isLinux()) {
            return "${user.home}/.macromedia/Flash_Player";
        }

        // Any other OS gets null.
        return null;
    }

    static
    {
        // This block runs after all the field initializers above. System.getenv returns null for
        // unset variables, so both fields can be null, as on systems that do not define these
        // variables.
        PROGRAM_FILES = System.getenv("ProgramFiles");
        PROGRAM_FILES_X86 = System.getenv("ProgramFiles(X86)");
    }
}
