/*
 * Finds an Xcode installation and caches what it offers: its Developer folder, its version, the
 * installed iOS SDKs, simulator runtimes, device types and simulator devices. detectXcode tries
 * candidate paths in turn; the first one whose xcodebuild reports a version is stored by
 * detectXcodeAt, which then calls loadVersions to refill the static lists from that folder. Most
 * other methods pass the stored folder to child processes as DEVELOPER_DIR, so they depend on
 * detection having run. checkXCode detects on demand and also requires xcodebuild's first-launch
 * check to pass; its success is cached for the process.
 */
package callera.sw.core.platform.xcode;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.Mutable;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.log4j.Logger;

import callera.app.comp.dg.MessageDialog;
import callera.core.CoreConfig;
import callera.core.api.ShortVersion;
import callera.core.api.Version;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.UnmodifiableBranch;
import callera.core.api.tasks.Task;
import callera.core.io.FileHelper;
import callera.core.io.PlistHelper;
import callera.core.io.scan.StreamRunnables;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.core.util.sort.NaturalOrderComparator;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.ios.IOSPlatform;
import callera.sw.core.platform.ios.IOSSimulatorDevice;
import callera.sw.core.platform.ios.IOSSimulatorDeviceType;
import callera.sw.core.platform.ios.IOSSimulatorRuntime;

/**
 * Utilities used with any Xcode version
 */
public class XCode {
	private static final Logger log = Logger.getLogger(XCode.class);
	private static final LanguagePack lang = LanguagePack.get();
	private static final String NEW_APPLE_PREFIX = "/Applications/Xcode.app/Contents/Developer";
	/**
	 * Set only by detectXcodeAt, together with developerDir; loadVersions reads its major number
	 * to choose folder layouts.
	 */
	private static Version xcodeVersion;
	private static String developerDir;

	private XCode() {
	}

	/**
	 * Each id is the name prefix used on disk, as in "<id>.platform" and "<id><version>.sdk".
	 */
	public enum ApplePlatform {
		APPLE_TV_OS("AppleTVOS"),
		APPLE_TV_SIMULATOR("AppleTVSimulator"),
		IPHONE_OS("iPhoneOS"),
		IPHONE_SIMULATOR("iPhoneSimulator"),
		MAC_OS("MacOSX"),
		WATCH_OS("WatchOS"),
		WATCH_SIMULATOR("WatchSimulator");

		public final String id;

		private ApplePlatform(String id) {
			this.id = id;
		}
	}

	/**
	 * Order of attempts: the xcode-select path (unless configured to be ignored), then the saved
	 * XCODE_PATH, then the default /Applications location, then a name search under /Applications.
	 * If xcode-select succeeds, nothing else is tried.
	 */
	public static void detectXcode() {
		if (
				CoreConfig.XCODE_IGNORE_SELECT.get() || !detectXcodeAt(runXcodeSelect())
		)
		{
			if (detectXcodeAt(CoreConfig.XCODE_PATH.get())) return;
			if (detectXcodeAt(NEW_APPLE_PREFIX)) return;
			for (File file : findFile(new File("/Applications"), "xcode", 2)) {
				if (detectXcodeAt(file.getAbsolutePath())) return;
			}
			log.warn("No Xcode found.");
		}
	}

	/**
	 * For searching an Xcode installation outside the Applications folder.
	 *
	 * @param parent  directory to search
	 * @param pattern case-insensitive search, looking for a substring in the names
	 * @param depth   levels of directories to go into looking
	 * @return all files + directories that match
	 */
	private static ArrayList<File> findFile(File parent, String pattern, int depth) {
		// Depth 2 from /Applications checks names three levels down, for example
		// /Applications/Tools/Old/Xcode.app, because a depth-0 call still lists its children.
		// Contents of .app bundles are never searched, but a bundle whose own name matches is
		// returned.
		ArrayList<File> toReturn = new ArrayList<>();
		File[] list = parent.listFiles();
		if (list == null) return toReturn;
		for (File file : list) {
			String name = file.getName();
			if (file.isDirectory() && !name.endsWith(".app") && depth > 0) toReturn.addAll(findFile(file, pattern, depth - 1));
			if (StringUtils.containsIgnoreCase(name, pattern)) toReturn.add(file);
		}
		return toReturn;
	}

	private static boolean detectXcodeAt(String path) {
		// An empty path, such as trimmed xcode-select output that printed nothing, is rejected
		// before any process is started.
		if (path.isEmpty()) return false;
		try {
			Version foundVersion = getXcodeVersion(path);
			if (foundVersion == null) return false;
			log.info("Xcode found in the " + path + " directory.");
			// Normalizes to the Developer folder, for example "/Applications/Xcode.app" becomes
			// "/Applications/Xcode.app/Contents/Developer". The case-insensitive removal keeps a
			// differently cased suffix from being appended twice.
			if (!path.endsWith("/Contents/Developer")) {
				path = StringUtils.removeEndIgnoreCase(path, "/Contents/Developer");
				path += "/Contents/Developer";
			}
			developerDir = path;
			// Saving the path lets the next run find the same installation through XCODE_PATH even
			// without xcode-select.
			CoreConfig.XCODE_PATH.set(developerDir);
			xcodeVersion = foundVersion;
			log.info("Xcode Version: " + xcodeVersion);
			loadVersions();
			return true;
		} catch (IOException | InterruptedException e) {
			log.error(e.getMessage(), e);
			return false;
		}
	}

	private static String runXcodeSelect() {
		return ProcessHelper.commandLine("xcode-select", "--print-path")
				.processOutput(StreamRunnables.PRINT_DEBUG_STREAM)
				.onError(ProcessHelper.PRINT_ERRORS)
				.output().trim();
	}

	public static void setXCodePathInEnvironment(Map<String, String> env) {
		env.put("DEVELOPER_DIR", developerDir);
	}

	/**
	 * @param developerDir path to the Xcode's Developer folder
	 * @return the version of that Xcode installation, or null if none was found
	 */
	private static Version getXcodeVersion(String developerDir) throws IOException, InterruptedException {
		// The output callback runs inside the process handling, so the result is passed out
		// through a mutable holder. It stays null if no output line starts with "Xcode ".
		Mutable<Version> version = new MutableObject<>();
		ProcessHelper.commandLine("xcodebuild", "-version")
				.environment(Map.of("DEVELOPER_DIR", developerDir))
				.processOutput(output -> {
					if (output.startsWith("Xcode ")) {
						try {
							int startVersion = "Xcode ".length();
							// For the line "Xcode 15.2" the text after the prefix, "15.2", becomes
							// the version; text that cannot be parsed is logged and leaves the
							// holder unchanged.
							version.setValue(new ShortVersion(output.substring(startVersion)));
						} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
							log.debug("Could not parse Xcode Version.");
						}
					}
				}).runAndWait();
		return version.getValue();
	}

	//Start: First launch stuff
	private static boolean firstLaunch = false;

	private static boolean checkFirstLaunchStatus() {
		// Only success is cached, so after a failure the check reruns and the dialog appears again
		// on each call.
		if (firstLaunch) return true;
		try {
			ProcessBuilder pb = new ProcessBuilder("xcodebuild", "-checkFirstLaunchStatus");
			pb.redirectErrorStream(true);
			pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);

			Map<String, String> env = pb.environment();
			env.put("DEVELOPER_DIR", developerDir);

			Process p = pb.start();
			p.waitFor();
			p.getOutputStream().close();

			// Exit code 0 means xcodebuild's first-launch setup has already been done for this
			// installation.
			if (p.exitValue() == 0) {
				firstLaunch = true;
				return true;
			}
		} catch (IOException | InterruptedException ex) {
			log.error(ex.getMessage(), ex);
		}
		MessageDialog.showGenericDialog(lang.get("build.hx.error.mac.xc.firstlaunch"),
				lang.get("build.hx.error.mac.xc.firstlaunch2", lang.get("build.hx.xcode.launch2")));
		return false;
	}
	//End: First launch stuff

	public static String getDeveloperDir() {
		return developerDir;
	}

	public static String getDevPlatformsFolder(String developerDir) {
		if (developerDir == null) return null;
		// The trailing slash lets callers append a folder name directly; a null folder gives null
		// instead of "null/Platforms/".
		return developerDir + "/Platforms/";
	}

	public static ProcessHelper.DefaultCommandBuilder xcrun(java.lang.String... args) {
		// DEVELOPER_DIR makes xcrun resolve tools inside the detected installation rather than the
		// system-selected one.
		return ProcessHelper.command("xcrun").args(args).environment(getEnv());
	}

	public static Map<String, String> getEnv() {
		// A new map is built on each call, so callers may add their own entries without affecting
		// others.
		Map<String, String> env = new HashMap<>();
		env.put("DEVELOPER_DIR", developerDir);
		return env;
	}

	public static boolean checkXCode() {
		if (developerDir == null) {
			detectXcode();
			if (developerDir == null) {
				MessageDialog.showGenericDialog(lang.get("build.hx.error.mac.xc"), lang.get("build.hx.error.mac.xc2"));
				return false;
			}
		}
		if (!checkFirstLaunchStatus()) return false;
		return true;
	}

	//Start: Run configurations stuff
	private static final TreeMap<String, IOSSimulatorDeviceType> simdevicetypes = new TreeMap<>(new NaturalOrderComparator<>());
	private static final TreeMap<String, IOSSimulatorRuntime> simruntimeVersions = new TreeMap<>(new NaturalOrderComparator<>());
	private static final ArrayList<IOSSimulatorDevice> simdevices = new ArrayList<>();
	private static final ArrayList<Version> rootSDKVersions = new ArrayList<>();
	private static final ArrayList<Version> targetSDKVersions = new ArrayList<>();

	public static ArrayList<Version> getRootSDKVersions() {
		return rootSDKVersions;
	}

	public static ArrayList<Version> getTargetSDKVersions() {
		return targetSDKVersions;
	}

	public static Map<String, IOSSimulatorDeviceType> getSimdevicetypes() {
		return simdevicetypes;
	}

	public static Version getVersion() {
		return xcodeVersion;
	}

	/**
	 * Ordering uses only the version; the path plays no part in sorting.
	 */
	public record SdkVersion(Version version, File path) implements Comparable<SdkVersion> {
		@Override
		public int compareTo(SdkVersion o) {
			return version.compareTo(o.version());
		}
	}

	public static List<SdkVersion> getPlatformSdkVersions(String developerDir, ApplePlatform platform) {
		File plaf = new File(getDevPlatformsFolder(developerDir), platform.id + ".platform");
		if (!plaf.exists()) {
			log.error(developerDir + " doesn't contain platform: " + platform.id);
			return new ArrayList<>();
		}
		return getSdkVersions(new File(plaf, "Developer/SDKs"), platform);
	}

	public static List<SdkVersion> getSdkVersions(File path, ApplePlatform platform) {
		List<SdkVersion> sdkVersions = new ArrayList<>();
		for (File dir : FileHelper.listFilesSimple(path)) {
			String dirName = dir.getName();
			// Accepts only names that carry a version: "iPhoneSimulator17.2.sdk" yields "17.2",
			// while the plain "iPhoneSimulator.sdk" is skipped.
			if (!dirName.equals(platform.id + ".sdk") && dirName.startsWith(platform.id) && dirName.endsWith(".sdk")) {
				String version = dirName.substring(platform.id.length(), dirName.length() - ".sdk".length());
				try {
					sdkVersions.add(new SdkVersion(ShortVersion.parseVersion(version), dir));
				} catch (IllegalArgumentException ex) {
					log.warn("Could not parse the version number of one of your " + platform.id + " SDKs: " + dirName);
				}
			}
		}
		// The returned list is in ascending version order.
		Collections.sort(sdkVersions);
		log.debug("Found the following " + platform.id + " SDKs: " + sdkVersions);
		return sdkVersions;
	}

	public static void loadVersions() {
		// All caches are cleared first, so calling this again after detecting another installation
		// leaves no entries from the previous one.
		simdevicetypes.clear();
		rootSDKVersions.clear();
		targetSDKVersions.clear();
		simruntimeVersions.clear();
		simdevices.clear();
		if (OS.isMacOSXVersionOrNewer(OS.MAC_OS_X_SNOW_LEOPARD) && developerDir != null) {
			File plaf = new File(getDevPlatformsFolder(developerDir));
			File iOSPlaf = new File(plaf, ApplePlatform.IPHONE_OS.id + ".platform");
			File isimPlaf = new File(plaf, ApplePlatform.IPHONE_SIMULATOR.id + ".platform");
			// From Xcode 9 on, simulator profiles are read from the iPhoneOS platform; earlier
			// versions keep them in the iPhoneSimulator platform.
			File simrundev = (xcodeVersion.getMajor() >= 9 ? iOSPlaf : isimPlaf);

			rootSDKVersions.addAll(getPlatformSdkVersions(developerDir, ApplePlatform.IPHONE_SIMULATOR).stream()
					.map(SdkVersion::version).toList());
			// Reversed so the newest simulator SDK comes first.
			Collections.reverse(rootSDKVersions);

			for (File dir : FileHelper.listFilesSimple(new File(iOSPlaf, "DeviceSupport"))) {
				String dirName = dir.getName();
				// DeviceSupport folders may carry a build suffix, as in "14.2 (18B79)", which is
				// cut to "14.2" before parsing.
				if (dirName.contains(" ")) dirName = dirName.substring(0, dirName.indexOf(" "));
				try {
					targetSDKVersions.add(ShortVersion.parseVersion(dirName));
				} catch (IllegalArgumentException ex) {
					log.warn("Couldn't parse iOS target SDK: " + dirName);
				}
			}
			Collections.sort(targetSDKVersions);
			log.debug("Found the following xcode iOS target SDKs: " + targetSDKVersions);
			// Logged in ascending order, then reversed so the newest target SDK comes first.
			Collections.reverse(targetSDKVersions);

			// get simulator runtimes
			String profilesPath = (xcodeVersion.getMajor() >= 11 ? "Library/Developer/CoreSimulator/Profiles" : "Developer/Library/CoreSimulator/Profiles");

			// Runtimes can be found both inside the Xcode installation and in the system-wide profiles folder
			List<File> runtimeFolders = new ArrayList<>();
			File[] xcodeRuntimes = FileHelper.listFilesSimple(new File(simrundev, profilesPath + "/Runtimes"));
			File[] extraRuntimes = FileHelper.listFilesSimple(new File(IOS_SIMULATOR_EXTRA_RUNTIMES));
			runtimeFolders.addAll(List.of(xcodeRuntimes));
			runtimeFolders.addAll(List.of(extraRuntimes));

			// Runtimes installed as separate disk images are listed in the CoreSimulator images plist
			if (xcodeVersion.getMajor() >= 15) {
				File imagesPlist = new File("/Library/Developer/CoreSimulator/Images/images.plist");
				if (imagesPlist.exists()
					&& PlistHelper.fromFile(imagesPlist) instanceof NSDictionary imagesDict
					&& imagesDict.get("images") instanceof NSArray imageArray) {

					for (NSObject image : imageArray.getArray()) {
						if (image instanceof NSDictionary imageDict
							&& imageDict.get("runtimeInfo") instanceof NSDictionary runtimeInfoDict
							&& runtimeInfoDict.get("bundlePath") instanceof NSDictionary bundlePathDict
							&& bundlePathDict.get("relative") instanceof NSString relativePathString) {

							String relativePath = relativePathString.getContent();
							if (relativePath.startsWith("file://")) {
								relativePath = URLDecoder.decode(relativePath.substring("file://".length()), StandardCharsets.UTF_8);
								File runtimeFile = new File(relativePath);
								if (runtimeFile.exists()) {
									runtimeFolders.add(runtimeFile);
								} else {
									log.info("Image volume not found for iOS runtime: " + relativePath);
								}
							}
						}
					}
				}
			}

			// The map is keyed by runtime identifier, so when a runtime appears in several sources
			// the later source wins: disk images over the system folder over Xcode's own.
			for (File dir : runtimeFolders) {
				String dirName = dir.getName();
				if (dirName.startsWith("iOS") && dirName.endsWith(".simruntime")) {
					IOSSimulatorRuntime runtime = IOSSimulatorRuntime.fromFile(dir);
					if (runtime != null) {
						simruntimeVersions.put(runtime.identifier, runtime);
					}
				}
			}
			log.debug("Found the following xcode iOS simulator runtimes: " + simruntimeVersions.values().stream().map(r -> r.version).collect(Collectors.toList()));

			// get simulator device types
			// Device types can be found both inside the Xcode installation and in the system-wide profiles folder
			List<File> deviceTypeFolders = new ArrayList<>();
			File[] xcodeDeviceTypes = FileHelper.listFilesSimple(new File(simrundev, profilesPath + "/DeviceTypes"));
			File[] extraDeviceTypes = FileHelper.listFilesSimple(new File(IOS_SIMULATOR_EXTRA_DEVICE_TYPES));
			deviceTypeFolders.addAll(List.of(xcodeDeviceTypes));
			deviceTypeFolders.addAll(List.of(extraDeviceTypes));

			// Device types use the same keying, so a system-wide device type replaces Xcode's copy
			// with the same identifier.
			for (File dir : deviceTypeFolders) {
				String dirName = dir.getName();
				if (dirName.endsWith(".simdevicetype")) {
					IOSSimulatorDeviceType devicetype = IOSSimulatorDeviceType.fromFile(dir);
					if (devicetype != null) {
						simdevicetypes.put(devicetype.getIdentifier(), devicetype);
					}
				}
			}
			log.debug("Found the following xcode iOS simulator device types: " + simdevicetypes.values().stream().map(dt -> dt.getName()).collect(Collectors.toList()));

			// get simulator devices
			for (File dir : FileHelper.listFilesSimple(new File(System.getProperty("user.home"), "Library/Developer/CoreSimulator/Devices"))) {
				// Devices are resolved against the maps filled above, which is why runtimes and
				// device types must be loaded first; folders fromFile cannot resolve are skipped.
				IOSSimulatorDevice device = IOSSimulatorDevice.fromFile(dir, simdevicetypes, simruntimeVersions);
				if (device != null) {
					simdevices.add(device);
				}
			}
		} else {
			// Without macOS or a detected Developer folder, each list holds a single 0.0 version,
			// so neither list is empty.
			rootSDKVersions.add(new ShortVersion("0.0"));
			targetSDKVersions.add(new ShortVersion("0.0"));
		}
	}

	public static void loadSimulatorRunConfigurationBranch(DefaultBranch simulatorBranch, IOSPlatform platform, boolean debug) {
		// Loads lazily on first use, or again if either map came back empty.
		if (simdevicetypes.isEmpty() || simruntimeVersions.isEmpty()) loadVersions();
		NaturalOrderComparator<String> comp = new NaturalOrderComparator<>();
		for (IOSSimulatorDevice device : simdevices) {
			// One branch per device type name, reused across devices. The cast assumes every item
			// already in the branch is a DefaultBranch.
			DefaultBranch deviceBranch = (DefaultBranch) simulatorBranch.getItemByName(device.deviceType.getName());
			if (deviceBranch == null) {
				deviceBranch = new UnmodifiableBranch(device.deviceType.getName());
				simulatorBranch.addItem(deviceBranch);
			}
			// Gives labels such as "(17.2) iPhone 15"; the same label names the quick-test leaf
			// and the launch entry.
			String label = String.format("(%s) %s", device.runtime.version, device.deviceType.getName());
			BuildConfig rc = new IOSPlatform.IOSSimulatorBuildConfig(platform, device, null);
			IOSPlatform.IOSSimLaunchConfig lc = new IOSPlatform.IOSSimLaunchConfig(platform, lang.get("menu.file.debug.platform", label), device);
			QuickTestConfig test = new QuickTestConfig(platform, label, rc, lc);
			deviceBranch.addItem(new DefaultLeaf(label, test));
		}
		// Natural ordering sorts "iPhone 9" before "iPhone 10". Branches are sorted first, then
		// the leaves inside each one.
		simulatorBranch.getItems().sort((dt1, dt2) -> comp.compare(dt1.getName(), dt2.getName()));
		for (DefaultLeaf deviceTypeLeaf : simulatorBranch.getItems()) {
			DefaultBranch deviceTypeBranch = (DefaultBranch) deviceTypeLeaf;
			deviceTypeBranch.getItems().sort((rt1, rt2) -> comp.compare(rt1.getName(), rt2.getName()));
		}
	}
	//End: Run configurations stuff

	public static void killSimulator(Task task) {
		// Runs the killall through osascript's shell script command rather than starting it
		// directly.
		task.io.commandLine("osascript", "-e", "do shell script \"killall iOS Simulator\"").runAndWait();
	}

	public static final String IOS_SIMULATOR_EXTRA_RUNTIMES = "/Library/Developer/CoreSimulator/Profiles/Runtimes";
	public static final String IOS_SIMULATOR_EXTRA_DEVICE_TYPES = "/Library/Developer/CoreSimulator/Profiles/DeviceTypes";

	public static void cleanSimulatorFolder(IOSSimulatorDevice device, Game game) {
		File loc = new File(device.bundle, "data/Containers/Bundle/Application");
		if (!loc.exists()) {
			return;
		}

		File[] files = loc.listFiles();

		if (files == null) {
			return;
		}

		// Each entry under Application is one installed app's container. Within it, the first .app
		// named after either the iOS bundle app name or the game name is deleted, and the search
		// moves on to the next container.
		for (File file : files) {
			File[] appFiles = file.listFiles();

			if (appFiles == null) {
				continue;
			}

			for (File appFile : appFiles) {
				if (appFile.getName().equals(game.getIosBundle().appName + ".app")
					|| appFile.getName().equals(game.getName() + ".app")) {
					// TODO error handling
					FileHelper.delete(appFile);
					break;
				}
			}
		}
	}

	public static void launch() {
		// Swaps everything from "Contents" on, so "/Applications/Xcode.app/Contents/Developer"
		// becomes "/Applications/Xcode.app/Contents/MacOS/Xcode". It needs a detected
		// developerDir.
		String xcode = developerDir.replaceFirst("Contents.*", "Contents/MacOS/Xcode");
		// Started asynchronously, so the caller does not wait for Xcode to exit.
		ProcessHelper.command(xcode)
				.quietOutput()
				.environment(getEnv())
				.onError(ProcessHelper.PRINT_ERRORS)
				.runAsync();
	}
}
