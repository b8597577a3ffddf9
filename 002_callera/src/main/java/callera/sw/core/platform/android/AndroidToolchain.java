/*
 * Checks, locates and installs the Android SDK, NDK and related tools needed for Android builds,
 * and reports target-version problems as project issues. Static location keys resolve the SDK,
 * NDK, adb and emulator paths through LocationProvider, and the SDK default is computed by
 * getDefaultSDKLocation. checkAndroidSDK gates a build by checking the install, license acceptance
 * and JDK range, and opens the tools preferences page when something is missing.
 * AndroidDownloadsDialog lets the user pick package versions and hands them to downloadAndroidSDK.
 * That method asks for license acceptance on the calling thread, then downloads and extracts
 * everything in a background task and stores the resulting paths in Config.
 */
package callera.sw.core.platform.android;

import com.sun.jna.platform.win32.KnownFolders;
import com.sun.jna.platform.win32.Shell32Util;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.Prompt;
import callera.app.comp.datatypes.collection.CollectionObjectEditor;
import callera.app.comp.dg.DialogPanel;
import callera.app.comp.dg.MessageDialog;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.comp.propsheet.DialogPanelWrapper;
import callera.app.comp.propsheet.PropertiesSheetStyle;
import callera.app.comp.propsheet.PropertiesSheetSupport;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.Config;
import callera.core.CoreConfig;
import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.Choice;
import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskManager;
import callera.core.io.ArchiveHelper;
import callera.core.io.FileHelper;
import callera.core.issues.ProjectIssue;
import callera.core.issues.Severity;
import callera.core.loc.LanguagePack;
import callera.core.util.HashHelper;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.core.util.Worker;
import callera.core.util.net.DownloadHelper;
import callera.sw.app.dg.EULADialog;
import callera.sw.app.editors.game.mobile.MobilePage;
import callera.sw.app.filewatcher.ExternalAppLauncher;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.JDK;

public class AndroidToolchain {

	private static final Logger log = Logger.getLogger(AndroidToolchain.class);

	private static final LanguagePack lang = LanguagePack.get();

	public static final int MAX_BUILD_PATH_LENGTH = 70;
	/**
	 * JDK major versions handed to JDK.checkVersionAndPromptForUpgrade by checkAndroidSDK; whether
	 * the bounds are inclusive is decided there.
	 */
	public static final int MINIMUM_JDK_VERSION = 17;
	public static final int MAXIMUM_JDK_VERSION = 25; // NOTE: Be generous in the maximum version!

	/**
	 * Keystore file inside the folder that the callera.ws.android-sdk placeholder resolves to.
	 */
	public static final LocationProvider.LocationKey ANDROID_DEFAULT_KEYSTORE =
		LocationProvider.file("${callera.ws.android-sdk}/callera.keystore");

	/**
	 * The SDK location is computed by getDefaultSDKLocation rather than fixed. The other keys
	 * reference it through the ${android.sdk} placeholder, so they follow wherever it points.
	 */
	public static final LocationProvider.LocationKey ANDROID_SDK_PATH =
		LocationProvider.deferred("android.sdk", AndroidToolchain::getDefaultSDKLocation);

	/**
	 * Defaults to the ndk-bundle folder of the SDK; downloadAndroidSDK replaces it in Config with
	 * the folder of the extracted NDK.
	 */
	public static final LocationProvider.LocationKey ANDROID_NDK_PATH =
		LocationProvider.lookup("android.ndk", "${android.sdk}/ndk-bundle");

	/**
	 * The file name comes from ProcessHelper.asExe, and the folder follows whatever SDK
	 * android.sdk resolves to.
	 */
	public static final LocationProvider.LocationKey ADB_PATH =
		LocationProvider.file("${android.sdk}/platform-tools/" + ProcessHelper.asExe("adb"));

	public static final LocationProvider.LocationKey EMULATOR_PATH =
		LocationProvider.file("${android.sdk}/emulator/" + ProcessHelper.asExe("emulator"));


	static {
		// Legacy path settings integration
		if (!Locations.USE_NEW_PATHS) {
			// Runs once, during class initialisation and only when USE_NEW_PATHS is off, copying
			// the user-set CoreConfig paths into the location keys. Later CoreConfig changes are
			// not reapplied here.
			LocationProvider.define(
				ANDROID_SDK_PATH.key(), CoreConfig.CUSTOM_ANDROID_SDK_PATH.get());

			LocationProvider.define(
				ANDROID_NDK_PATH.key(), CoreConfig.CUSTOM_ANDROID_NDK_PATH.get());

			LocationProvider.define(
				Locations.WS_ANDROID_BUILDS.key(), CoreConfig.ANDROID_BUILDS_PATH.get());
		}
	}


	/**
	 * Returns true only when the SDK and NDK folders exist, build-tools is present, the base
	 * license file exists or is accepted now, and the JDK is in range. The checks run in that
	 * order, so a JDK problem is reported only once the SDK is complete. Each failure shows its
	 * own dialog; a missing SDK, NDK or build-tools folder also opens the tools page.
	 */
	public static boolean checkAndroidSDK()
	{
		File androidSdk = LocationProvider.DefaultLocations.getFile(ANDROID_SDK_PATH);
		File androidNdk = LocationProvider.DefaultLocations.getFile(ANDROID_NDK_PATH);

		// Is the Android SDK installed?

		if(androidSdk.exists() && androidNdk.exists())
		{
			// Are the build-tools installed?

			if(!new File(androidSdk, "build-tools").exists())
			{
				MessageDialog.showGenericDialog("Upgrade Android SDK", "You must upgrade your Android SDK to use this version of Callera.");
				openPathsWindow();
				return false;
			}

			// Has the user agreed to the EULA?

			if(!new File(androidSdk, "licenses/android-sdk-license").exists())
			{
				MessageDialog.showGenericDialog("Android License Agreement", "You must accept the Android license agreement to continue.");

				// Fetches the current license text through SDKUpdater and shows the EULA;
				// declining it or any I/O error ends the check with false.
				if(!checkLicenses())
				{
					return false;
				}
			}

			// Check JDK version

			if(!JDK.checkVersionAndPromptForUpgrade(MINIMUM_JDK_VERSION, MAXIMUM_JDK_VERSION))
			{
				return false;
			}

			return true;
		}

		//If either are missing, show appropriate dialog

		else
		{
			// Reached when either the SDK folder or the NDK folder is missing; both cases share
			// one message.
			MessageDialog.showGenericDialog
			(
				lang.get("build.hx.android.install"),
				lang.get("build.hx.android.install2")
			);

			openPathsWindow();
		}

		return false;
	}

	/**
	 * Parses each build-tools subfolder name as a version and keeps the highest, e.g. folders
	 * 33.0.2 and 34.0.0 give 34.0.0. Returns null when the folder is absent and 0.0.0 when no name
	 * parses, so callers must handle both.
	 */
	public static Version getInstalledBuildToolsVersion()
	{
		File androidSdk = LocationProvider.DefaultLocations.getFile(ANDROID_SDK_PATH);

		File buildTools = new File(androidSdk, "build-tools");
		if (!buildTools.exists())
			return null; //Not installed.

		Version highestVersion = new Version(0, 0, 0);
		for(File buildTool : buildTools.listFiles())
		{
			try {
				Version btv = new Version(buildTool.getName());
				if (btv.compareTo(highestVersion) > 0)
					highestVersion = btv;
			} catch (IllegalArgumentException ex) {
				// Folders whose names aren't versions are logged and skipped instead of aborting
				// the scan.
				log.error("Can't parse android build-tools version " + buildTool.getName());
			}
		}
		return highestVersion;
	}


	//TODO: Move to Mobile Plugin
	public static final class AndroidToolchainIssue extends ProjectIssue {
		public static final String ISSUE_TYPE = "toolchain.android";

		private Severity severity;
		private String text;

		public AndroidToolchainIssue(Game game, Severity severity, String text)
		{
			super(game);
			this.severity = severity;
			this.text = text;
		}

		@Override
		public String getIssueType() {
			return ISSUE_TYPE;
		}

		@Override
		public void goToSource() {
			SW.get().getApp().showProjectSettings(getProject(), "Versions");
		}

		@Override
		public String getInfoText() {
			return this.text;
		}

		@Override
		public Severity getSeverity() {
			return severity;
		}
	}

	//TODO: Move to Mobile Plugin
	public static List<AndroidToolchainIssue>
		checkForAndroidMinimumVersionIssues(Game game,
			AndroidVersions.AndroidVersion v)
	{
		// Yields one ERROR when the minimum API is below 21, naming the given version and the API
		// 21 version; otherwise the list is empty.
		List<AndroidToolchainIssue> issues = new ArrayList<>();

		if (v.getAPI() < 21)
			issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
				lang.get("mobile.settings.version.android.min.error.deprecated", v.getSimpleName(),
					AndroidVersions.AndroidVersion.fromAPI(21).getSimpleName())));
		return issues;
	}

	//TODO: Move to Mobile Plugin
	public static List<AndroidToolchainIssue>
		checkForAndroidTargetIssues(Game game, AndroidVersions.AndroidVersion v)
	{
		// Collects every applicable issue rather than stopping at the first. For example, API 29
		// triggers both the below-30 ERROR and the below-35 WARNING before the install checks run.
		List<AndroidToolchainIssue> issues = new ArrayList<>();

		Version buildToolsVersion = getInstalledBuildToolsVersion();

		if (v.getAPI() < 30)
			issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
				lang.get("mobile.settings.version.android.target.error.deprecated",
					v.getSimpleName(), AndroidVersions.AndroidVersion.fromAPI(30).getSimpleName())));

		if (v.getAPI() < 35)
			issues.add(new AndroidToolchainIssue(game, Severity.WARNING,
				lang.get("mobile.settings.version.android.target.error.googleplay",
					v.getSimpleName(), AndroidVersions.AndroidVersion.fromAPI(35).getSimpleName())));

		// Looks for a matching platforms folder in the SDK; see checkForInstalledAndroidTarget.
		if (!checkForInstalledAndroidTarget(v))
			issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
				lang.get("mobile.settings.version.android.target.error.missing")));

		if (buildToolsVersion == null) {
			issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
				lang.get("mobile.settings.android.buildtools.error.missing")));
		} else {
			// The build-tools major must reach the target API. For example, build-tools 33.0.2
			// with target 34 fails 33 < 34, and the message asks for 34.0.0.
			if (buildToolsVersion.getMajor() < v.getAPI())
				issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
					lang.get("mobile.settings.android.buildtools.error.target", (v.getAPI() + ".0.0"))));
			// Separately enforces the minimum build-tools version from AndroidVersions, whatever
			// the target.
			if (buildToolsVersion.compareTo(AndroidVersions.MIN_ANDROID_SDK_BUILD_TOOLS_VERSION) < 0)
				issues.add(new AndroidToolchainIssue(game, Severity.ERROR,
					lang.get("mobile.settings.android.buildtools.error.deprecated", buildToolsVersion.toString(),
						AndroidVersions.MIN_ANDROID_SDK_BUILD_TOOLS_VERSION.toString())));
		}

		return issues;
	}

	public static void openPathsWindow()
	{
		// finally guarantees postShowDialog runs even if showing the page throws, keeping the
		// ModalManager calls paired.
		ModalManager.preShowDialog();
		try {
			SW.get().getApp().getPreferencesDialog().displayToolsPage();
		} finally {
			ModalManager.postShowDialog();
		}
	}

	/**
	 * Only the base android-sdk-license is checked here. An IOException while building SDKUpdater
	 * is logged and treated as not accepted.
	 */
	private static boolean checkLicenses() {
		try {
			var updater = new AndroidSDK.SDKUpdater();
			var licensesToCheck = new HashSet<String>();
			licensesToCheck.add("android-sdk-license");

			return checkLicenses(
				LocationProvider.DefaultLocations.getLocation(ANDROID_SDK_PATH),
				licensesToCheck,
				updater.licenses
			);
		}
		catch(IOException e) {
			log.error("Couldn't get Android SDK license info.", e);
			return false;
		}
	}


	/**
	 * fetchVersions must be called before the dialog is shown, since it creates the updater that
	 * createContentPanel reads. If that fails, the content panel is never added. The chosen items
	 * live in downloads, keyed by field name.
	 */
	public static class AndroidDownloadsDialog extends CalleraDialog
	{
		AndroidSDK.SDKUpdater updater;
		/**
		 * Keys here must match the field names in createContentPanel and the casts in download().
		 */
		HashMap<String, Object> downloads = new HashMap<>();
		Worker downloadsFinishedCallback;

		public AndroidDownloadsDialog()
		{
			super(MainWindow.get(), "Android SDK Downloads", 400, 360, false);
		}

		public void setDownloadsFinishedCallback(Worker downloadsFinishedCallback)
		{
			this.downloadsFinishedCallback = downloadsFinishedCallback;
		}

		public void fetchVersions()
		{
			try {
				updater = new AndroidSDK.SDKUpdater();
			}
			catch(IOException e) {
				log.error("Couldn't update Android SDK.", e);
				return;
			}

			// Content is added only once the updater exists, because the panel reads its package
			// lists.
			add(createContentPanel());
		}

		@Override
		public JComponent createContentPanel()
		{
			DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
			// The sheet binds its fields to downloads, so the user's selections are written into
			// that map.
			var props = new PropertiesSheetSupport(new DialogPanelWrapper(panel), PropertiesSheetStyle.DEFAULT, downloads);

			AndroidNDK ndkInfo = new AndroidNDK();
			var ndkDownloads = new ArrayList<>(ndkInfo.getAvailableNdksForDownload());
			// Pre-selects the NDK whose revision equals AndroidNDK.defaultNdkRev, else the first
			// listed one. orElse is evaluated eagerly, so an empty list throws
			// IndexOutOfBoundsException even before any match is considered.
			var defaultNdkDownload = ndkDownloads.stream()
				.filter(ndkDl -> ndkDl.version.revId.equals(AndroidNDK.defaultNdkRev))
				.findFirst()
				.orElse(ndkDownloads.get(0));
			downloads.put("ndk", defaultNdkDownload);

			// Each SDK package defaults to the first entry of its updater list.
			downloads.put("platform", updater.sdkPlatforms.get(0));
			downloads.put("platform tools", updater.platformTools.get(0));
			downloads.put("build tools", updater.buildTools.get(0));
			downloads.put("tools", updater.tools.get(0));

			// Every field is marked optional; downloadAndroidSDK skips any component whose entry
			// is null.
			props.build()
				.header("Android NDK").field("ndk").label("NDK").optional()
					._editor(CollectionObjectEditor.BUILDER)
					.source(ndkDownloads)
					.add()

				.header("Android SDK").field("platform").label("Platform").optional()
					._editor(CollectionObjectEditor.BUILDER)
					.source(updater.sdkPlatforms)
					.add()

				.field("platform tools").label("Platform Tools").optional()
					._editor(CollectionObjectEditor.BUILDER)
					.source(updater.platformTools)
					.add()

				.field("build tools").label("Build Tools").optional()
					._editor(CollectionObjectEditor.BUILDER)
					.source(updater.buildTools)
					.add()

				.field("tools").label("Tools").optional()
					._editor(CollectionObjectEditor.BUILDER)
					.source(updater.tools)
					.add()

				.finish();

			return panel;
		}

		/**
		 * Reads the selections back with the types their editors were given and starts the
		 * install. downloadAndroidSDK returns after the license prompts and task start, so the
		 * dialog hides while downloading continues. The updater is dropped, so fetchVersions must
		 * run again before another download.
		 */
		private void download()
		{
			var ndk = (AndroidNDK.NDKDownload) downloads.get("ndk");
			var platform = (AndroidSDK.PlatformDetails) downloads.get("platform");
			var platformTools = (AndroidSDK.GenericDetails) downloads.get("platform tools");
			var buildTools = (AndroidSDK.GenericDetails) downloads.get("build tools");
			var tools = (AndroidSDK.GenericDetails) downloads.get("tools");

			downloadAndroidSDK(updater, ndk, platform, platformTools, buildTools, tools, downloadsFinishedCallback);
			updater = null;
			setVisible(false);
		}

		public void cancel()
		{
			updater = null;
			setVisible(false);
		}

		public JPanel createButtonPanel()
		{
			JButton download = new JButton("Download");
			download.addActionListener(e -> download());

			JButton cancel = new JButton("Cancel");
			cancel.addActionListener(e -> cancel());

			return ButtonBarFactory.createButtonBar(this, new JButton[] {download, cancel}, 1);
		}
	}

	/**
	 * Returns the first SDK found. ANDROID_HOME is tried first when it names an existing path, and
	 * is returned as the ${ANDROID_HOME} placeholder rather than the literal path. Next come
	 * per-OS usual folders, recognised by an adb executable in platform-tools. Otherwise it falls
	 * back to a per-platform folder in the Android app cache; an OS other than Windows, macOS or
	 * Linux throws IllegalStateException.
	 */
	public static String getDefaultSDKLocation()
	{
		var env = System.getenv("ANDROID_HOME");

		if (env != null && new File(env).exists())
		{
			return "${ANDROID_HOME}";
		}
		else if (OS.isWindows())
		{
			// Local and roaming app data plus both Program Files roots, checked in this order
			// until one holds adb.exe.
			var pathsToCheck = new String[] {
				Shell32Util.getKnownFolderPath
					(KnownFolders.FOLDERID_LocalAppData)
				,
				Shell32Util.getKnownFolderPath
					(KnownFolders.FOLDERID_ProgramFiles)
				,
				Shell32Util.getKnownFolderPath
					(KnownFolders.FOLDERID_ProgramFilesX86)
				,
				Shell32Util.getKnownFolderPath
					(KnownFolders.FOLDERID_RoamingAppData)
			};

			for(var path : pathsToCheck)
			{
				if(new File(path, "Android/sdk/platform-tools/adb.exe").exists())
				{
					return new File(path, "Android/sdk").getAbsolutePath();
				}
			}
		}
		else if (OS.isMacOSX())
		{
			if (LocationProvider.DefaultLocations.getFile(Locations.USER_HOME, "Library/Android/sdk/platform-tools/adb").exists())
				return LocationProvider.DefaultLocations.getLocation(Locations.USER_HOME, "Library/Android/sdk");
		}
		else // Linux or Other
		{
			// Checked in order; the first hit is returned as listed, without making it absolute.
			var pathsToCheck = new String[] {
				LocationProvider.DefaultLocations.getLocation(Locations.USER_HOME, "/Android/Sdk"),
				"/usr/lib/android-sdk" // Mildly not sure about this one.
			};

			for (var path : pathsToCheck)
				if (new File(path, "platform-tools/adb").exists())
					return path;
		}

		// Did not find an already-existing Android SDK install. Use a location in the app cache.
		var plaf = ""; // platform name
		if (OS.isWindows())
			plaf = "windows";
		else if (OS.isMacOSX())
			plaf = "macosx";
		else if (OS.isLinux())
			plaf = "linux";
		else
			throw new IllegalStateException();

		return LocationProvider.DefaultLocations.getLocation(Locations.WS_APPCACHE_ANDROID, "android-sdk-" + plaf);
	}

	/**
	 * A null ndk or package argument means that component is skipped. Archives are downloaded to
	 * the app-cache root, the NDK is extracted beside them, and SDK packages go into the SDK
	 * folder. Afterwards the NDK path (when one was chosen) and the SDK path are written to
	 * Config. The callback and the result dialog run only from onSuccess.
	 */
	public static void downloadAndroidSDK(
		AndroidSDK.SDKUpdater updater,
		AndroidNDK.NDKDownload ndk,
		AndroidSDK.PlatformDetails platform,
		AndroidSDK.GenericDetails platformTools,
		AndroidSDK.GenericDetails buildTools,
		AndroidSDK.GenericDetails tools,
		Worker downloadsFinishedCallback
	) {
		// The trailing separator lets file names be appended by plain concatenation below.
		String androidRoot = LocationProvider.DefaultLocations.getLocation(Locations.WS_APPCACHE_ANDROID) + File.separator;
		var androidRootFile = new File(androidRoot);
		androidRootFile.mkdirs();
		FileHelper.makeFileWritable(androidRootFile);

		String ndkURL = (ndk == null) ? null : AndroidNDK.getUrlForAndroidNdk(ndk.version, ndk.x86_64);
		List<AndroidSDK.RemotePackage> remotePackages = new ArrayList<>();
		String ndkLocation = (ndk == null) ? null : androidRoot + FilenameUtils.getName(ndkURL);

		if (platform != null)
			remotePackages.add(platform);
		if (platformTools != null)
			remotePackages.add(platformTools);
		if (buildTools != null)
			remotePackages.add(buildTools);
		if (tools != null)
			remotePackages.add(tools);

		// A set, so a license shared by several packages is prompted once.
		var licensesToCheck = new HashSet<String>();

		ArrayList<DownloadHelper.FileToDownload> files = new ArrayList<>();
		if (ndk != null)
			files.add(new DownloadHelper.FileToDownload(
				getAndroidSdkDownload(ndkURL),
				"Android NDK " + ndk.version.revId,
				ndkLocation
			));
		for (var rp : remotePackages) {
			files.add(new DownloadHelper.FileToDownload(
				getAndroidSdkDownload(rp.getURL()),
				rp.displayName,
				androidRoot + FilenameUtils.getName(rp.getURL())
			));
			licensesToCheck.add(rp.licenseRef);
		}

		// The NDK location saved at the end is android-ndk-<revId> under the app-cache root.
		String ndkSavedLocation = (ndk == null) ? null : new File(androidRoot + "android-ndk-" + ndk.version.revId).getAbsolutePath();
		String sdkSavedLocation = LocationProvider.DefaultLocations.getLocation(ANDROID_SDK_PATH);
		new File(sdkSavedLocation).mkdirs();

		// License prompts are shown here, on the calling thread, before any download begins.
		checkLicenses(sdkSavedLocation, licensesToCheck, updater.licenses);

		// Shared by the task and the onSuccess callback. Extraction failures are recorded by name
		// instead of aborting, so the remaining packages still install.
		List<String> failedComponents = new ArrayList<>();

		var androidToolsDownloader = new TaskDefinition("Downloading Android Tools")
		{
			// Total step count for the "part of total" status text; it is set in runTask before
			// the first update.
			int numParts;

			private void update(Task task, int part) {
				task.setTaskState(lang.get("build.hx.msg.install", String.valueOf(part), String.valueOf(numParts)));
			}

			@Override
			public void runTask(Task task) {
				// All archives are downloaded before any extraction starts.
				task.io.downloadFiles(lang.get("build.hx.android.msg.dl"), files);

				int i = 0;
				// For example, three SDK packages plus an NDK give numParts 4, with steps reported
				// as 1 to 4.
				numParts = remotePackages.size();
				if (ndk != null)
					numParts++;

				task.setTaskState(lang.get("build.hx.android.install.msg"));

				if (ndk != null) {
					update(task, ++i);
					try {
						ArchiveHelper.extract(Path.of(ndkLocation), androidRootFile.toPath());
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						failedComponents.add(ndk.version.toString());
					}
				}

				for (var rp : remotePackages) {
					update(task, ++i);
					File downloadLoc = new File(androidRoot + FilenameUtils.getName(rp.getURL()));

					// Remote packages expected layout:
					// remotePackage.getPath() -> [PREFIX]/[SUFFIX]/subfolder1;subfolder2;....
					// The above gets converted to
					// [PREFIX]/[SUFFIX]/subfolder1/subfolder2/...
					// Zip File Layout:
					// subfolder1/subfolder2/[extracted content]....
					String componentPath = rp.path;
					if (componentPath.contains(";")) {
						componentPath = componentPath.substring(0, componentPath.lastIndexOf(";"));
						componentPath = componentPath.replace(";", "/");
					}
					// Every ; in the package path becomes a folder level, e.g. build-tools;34.0.0
					// extracts into <sdk>/build-tools/34.0.0.
					File targetPath = new File(sdkSavedLocation + "/" + rp.path.replace(";", "/"));

					// Stop adb before replacing platform-tools.
					if (rp.path.equals("platform-tools")) {
						ExternalAppLauncher.killProcess(task, "adb");
						task.sleep(500);
					}

					// The old package folder is removed first, so extraction never mixes with
					// leftover files.
					if (targetPath.exists())
						task.io.delete(targetPath);
					try {
						// The filter strips the archive's single top-level folder, so the content
						// lands directly in targetPath.
						ArchiveHelper.extract(downloadLoc.toPath(), targetPath.toPath(),
							new SkipAndroidRootFolderFilter());
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						failedComponents.add(rp.displayName);
					}
				}

				// Paths are saved even when some extraction failed; the failures are reported
				// afterwards.
				if (ndk != null)
					Config.instance().putLocation(ANDROID_NDK_PATH, ndkSavedLocation);
				Config.instance().putLocation(ANDROID_SDK_PATH, sdkSavedLocation);
			}
		};

		// onSuccess fires when runTask returns normally. Per-component failures still count as
		// success here and are listed in the error dialog instead.
		TaskManager.runTask(androidToolsDownloader).onSuccess(() -> {
			// TODO: success/error jobs may want to happen by caller, not here
			downloadsFinishedCallback.doWork();

			if (failedComponents.isEmpty()) {
				MessageDialog.showGenericDialog(lang.get("globals.success"), lang.get("build.hx.android.success"));
			}
			else {
				var errorPrompt = new StringBuilder();
				errorPrompt.append(lang.get("build.hx.android.fail")).append("<br>").append("<br>");
				errorPrompt.append("The following components failed to install:").append("<br>").append("<br>");
				for (var failed : failedComponents) {
					errorPrompt.append("- " + failed).append("<br>");
				}
				// Drops the trailing <br> after the last failed component.
				errorPrompt.setLength(errorPrompt.length() - "<br>".length());
				MessageDialog.showErrorDialog(lang.get("globals.error"), HTML.wrap(errorPrompt.toString()));
			}
		});
	}

	/**
	 * Wraps the URL in one GET request asking for identity encoding, so the response body is the
	 * archive without a content encoding applied. A malformed URL becomes an unchecked
	 * RuntimeException.
	 */
	private static List<HttpRequest> getAndroidSdkDownload(String url) {
		try {
			HttpRequest request = HttpRequest.newBuilder(new URI(url)).GET()
				.header("Accept-Encoding", "identity")
				.build();
			return List.of(request);
		} catch (URISyntaxException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Stateful and meant for one archive: each extraction creates a new instance. The first
	 * entries fix the root folder, every entry must start with it, and the returned name has it
	 * removed. For example, entries tools/ then tools/bin/x give root tools/ and the names "" and
	 * bin/x.
	 */
	private static class SkipAndroidRootFolderFilter extends ArchiveHelper.ArchiveContentFilter {
		// Some archives may have unneeded root folders that need to be stripped.
		String contentPath = null;
		boolean finalizedContentPath = false;
		@Override
		public String apply(ArchiveEntry entry) throws IOException {
			String name = entry.getName();

			// For first path, require root folder to exist
			if (!finalizedContentPath) {
				// Establish allowed root folder
				int slashIndex = name.indexOf('/');
				// The root stays open for revision until an entry has content after it, so a bare
				// root-folder entry doesn't lock it in. A first name without a slash throws.
				contentPath = (slashIndex != -1) ? name.substring(0, slashIndex + 1) : name;
				if (!contentPath.endsWith("/"))
					throw new IOException("Unexpected archive root: " + contentPath);
			}

			// Both: ensure compliance with previous requirement
			if (!name.startsWith(contentPath))
				throw new IOException("Unexpected archive content: " + name + " (root: " + contentPath + ")");

			String strippedContentPath = name.substring(contentPath.length());

			// Finalize contentPath now
			if (!finalizedContentPath) {
				if (!strippedContentPath.isEmpty())
					finalizedContentPath = true;
			}

			return strippedContentPath;
		}
	}

	/**
	 * For each ref, licenses/<ref> holds one accepted hash per line. If the current text's hash
	 * isn't listed, the EULA is shown; a result of 0 adds the hash and rewrites the file, keeping
	 * earlier hashes. Declining or any I/O error returns false at once, leaving later refs
	 * unchecked.
	 */
	private static boolean checkLicenses(String sdkLocation, Set<String> licensesToCheck, Map<String, String> licenses) {
		File licensesFolder = new File(sdkLocation, "licenses");
		// mkdir creates only the licenses folder itself, so the SDK folder must already exist;
		// both callers ensure that.
		licensesFolder.mkdir();

		for(String licenseRef : licensesToCheck) {
			File licenseFile = new File(licensesFolder, licenseRef);

			Set<String> acceptedLicenses = new HashSet<>();

			if(licenseFile.exists()) {
				try {
					for (String line : FileUtils.readLines(licenseFile, StandardCharsets.UTF_8))
						acceptedLicenses.add(line);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					return false;
				}
			}

			String license = licenses.get(licenseRef);
			String licenseHash = parseLicenseHash(license);

			// If latest license hasn't been accepted, present and write it out
			if(!acceptedLicenses.contains(licenseHash)) {
				var d = new EULADialog(MainWindow.get(), null, null, parseLicenseForDisplay(license));

				if(d.getResult() == 0) {
					acceptedLicenses.add(licenseHash);

					try {
						FileUtils.writeLines(licenseFile, "UTF-8", acceptedLicenses);
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						return false;
					}
				} else {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Normalising first keeps the hash stable across whitespace-only differences. For example, "a
	 * b\nc\n\nd" becomes "a b c\n\nd" before SHA-1, because each newline of the double pair has a
	 * newline neighbour and is kept.
	 */
	private static String parseLicenseHash(String license) {
		// Normalize the license text before hashing:
		// - Instances of two or more spaces become one space
		// - Single newlines which do not have newlines before or after them become spaces
		// - Leading and trailing whitespace is removed

		license = license.replaceAll(" {2,}", " ");
		license = license.replaceAll("(?<!\\n)\\n(?!\\n)", " ");
		license = license.trim();
		return HashHelper.getSHA1Hash(license);
	}

	/**
	 * Because delimiters come back as tokens, a URL ends at the next space, comma, parenthesis or
	 * newline. A trailing ")" or "," is therefore appended after the anchor, not inside it.
	 */
	private static String parseLicenseForDisplay(String license) {
		var sb = new StringBuilder();
		sb.append("<html>");
		sb.append("<body style=\"background:#f6f6f6; font-size:1.0em; color:#222222;\">");

		// Delimiters are returned as tokens so newlines can be turned into line breaks
		// and links can be separated from surrounding text.
		StringTokenizer st = new StringTokenizer(license, "\n() ,", true);

		while (st.hasMoreTokens()) {
			var token = st.nextToken();

			if (token.startsWith("http"))
				sb.append("<a href=\"" + token + "\">" + token + "</a>");
			else if (token.equals("\n"))
				sb.append("<br/>");
			else
				sb.append(token);
		}

		sb.append("</body>");
		sb.append("</html>");

		return sb.toString();
	}

	/**
	 * On Yes, deletes the whole Android app-cache folder, including downloaded archives and any
	 * SDK or NDK installed there, then opens the tools page so a fresh install can be started. An
	 * SDK located elsewhere is left alone.
	 */
	public static void reinstallAndroidSDK() {
		var res = Prompt.showYesCancelPrompt
		(
			"Android SDK Installation",
			"Reinstall the SDK if you suspect your existing install is incomplete/corrupt. Click 'Yes' to begin downloading and installing it."
		);

		if(res == Choice.YES) {
			FileHelper.delete(LocationProvider.DefaultLocations.getFile(Locations.WS_APPCACHE_ANDROID));
			openPathsWindow();
		}
	}

	/**
	 * The command is appended to the SDK path, e.g. <sdk>/tools/monitor.bat on Windows. The launch
	 * runs in a task that first requests the java-8-jre component and points the child's
	 * environment at it; runAsync returns without waiting for the monitor.
	 */
	public static void launchAndroidDeviceMonitor() {
		var loc = LocationProvider.DefaultLocations.getLocation(ANDROID_SDK_PATH);
		if (new File(loc).exists()) {
			String command;
			if (OS.isMacOSX()) {
				command = "/tools/monitor";
			} else if (OS.isWindows()) {
				command = "/tools/monitor.bat";
			} else if (OS.isLinux()) {
				command = "/tools/monitor";
			} else {
				throw new IllegalStateException();
			}

			// Android Monitor needs a Java 8 runtime in its environment, so add it manually.
			TaskManager.runTask(new TaskDefinition("Launch Android Monitor")
			{
				@Override
				public void runTask(Task task) {
					DefaultComponents.requestComponents(task,
						new String[] {"runtimes/java-8-jre"});

					var env = new HashMap<String, String>();
					var java8jrePath = ExternalAppPaths.getPath("runtimes/java-8-jre");

					// Need on MacOS X
					if (OS.isMacOSX())
						java8jrePath = java8jrePath + "/Contents/Home";

					JDK.addJavaToEnvironment(java8jrePath, env);

					task.io.command(new File(loc + command).getAbsolutePath())
						.environment(env)
						.quiet()
						.runAsync();
				}
			});
		}
		else {
			MessageDialog.showWarningDialog
			(
				"Device Monitor requires the Android SDK to be installed.",
				"Install the Android SDK before using it."
			);
		}
	}

	/**
	 * Fails, shows one error and opens the certificates page when the cert path or alias is empty
	 * or the cert file doesn't exist. An empty cert path also counts as a missing file, so
	 * cert3/cert4 appear only when the file exists but the alias is empty.
	 */
	public static boolean checkAndroidCertificates(Game game)
	{
		String cert = game.androidCert;
		String alias = game.androidAlias;

		boolean missing = cert.length() == 0 || alias.length() == 0;
		boolean noFile = !new File(cert).exists();

		if (missing || noFile)
		{
			if (noFile)
				MessageDialog.showErrorDialog(
					lang.get("build.hx.error.android.cert"),
					lang.get("build.hx.error.android.cert2")
				);
			else if (missing)
				MessageDialog.showErrorDialog(
					lang.get("build.hx.error.android.cert3"),
					lang.get("build.hx.error.android.cert4")
				);

			MobilePage.showCertsPage2(game);
			return false;
		}
		else
			return true;
	}

	/**
	 * Accepts platforms/android-<API> exactly or with an -ext suffix. For example, API 34 matches
	 * android-34 and android-34-ext12 but not android-340.
	 */
	public static boolean checkForInstalledAndroidTarget(AndroidVersions.AndroidVersion androidTargetVersion) {
		var name = "android-" + androidTargetVersion.getAPI();
		for (var f : FileHelper.listFilesSimple(LocationProvider.DefaultLocations.getFile(ANDROID_SDK_PATH, "platforms"))) {
			if (f.getName().equals(name) || f.getName().startsWith(name + "-ext"))
				return true;
		}
		return false;
	}

	/**
	 * Falls back to android-builds under CALLERA_APPCACHE when the configured folder is empty,
	 * relative or not read/writable, logging which case applied. The folder is then created if
	 * absent and returned as an absolute path.
	 */
	public static String getConfiguredAndroidBuildPath()
	{
		var androidBuilds = LocationProvider.DefaultLocations.getFile(Locations.WS_ANDROID_BUILDS);

		if(androidBuilds.getPath().isEmpty())
		{
			log.warn("No android build folder chosen. Defaulting to [workspace]/android-builds.");
			androidBuilds = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_APPCACHE, "android-builds");
		}

		else if(!androidBuilds.isAbsolute())
		{
			log.error("Android build folder must not be relative. Defaulting to [workspace]/android-builds.");
			androidBuilds = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_APPCACHE, "android-builds");
		}

		else if(!FileHelper.checkDirectoryReadWritePermissions(androidBuilds, false))
		{
			log.error("The chosen android build folder isn't writable. Defaulting to [workspace]/android-builds.");
			androidBuilds = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_APPCACHE, "android-builds");
		}

		androidBuilds.mkdirs();
		return androidBuilds.getAbsolutePath();
	}
}
