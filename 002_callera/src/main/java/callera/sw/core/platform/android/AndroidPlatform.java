/*
 * Supplies the Android build, install, launch and publish steps on top of the OpenFL platform,
 * along with its launch and export configurations. Launching starts the app through adb with the
 * launch parameters as intent extras, then polls for the app's process id. It then submits two
 * jobs to the session's executor: one ends the session once the pid disappears and the shared
 * keepAlive flag is false, and one streams binary logcat output through AndroidLogRelay into
 * LogcatLogProcessor. The processor feeds the session log and runs buffered native crashes through
 * ndk-stack, using symbols found through the ABI-mapping helpers.
 */
package callera.sw.core.platform.android;

import static callera.core.api.VerificationHelper.isInteger;
import static callera.core.api.fs.Locations.CALLERA_TEMP;
import static callera.core.io.FileHelper.delete;
import static callera.core.io.FileHelper.writeStringToFile;
import static callera.sw.core.platform.LaunchConfigurations.asDebug;
import static callera.sw.core.platform.android.AndroidToolchain.ADB_PATH;
import static callera.sw.core.platform.android.AndroidToolchain.ANDROID_NDK_PATH;
import static callera.sw.core.platform.android.AndroidToolchain.getConfiguredAndroidBuildPath;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import static callera.core.api.fs.LocationProvider.DefaultLocations;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.UnmodifiableBranch;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskIOHelper.TaskCommandBuilder;
import callera.core.io.ArchiveHelper;
import callera.core.io.Loader;
import callera.core.io.XmlHelper;
import callera.core.lib.IProject;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.LocalExporter;
import callera.core.platform.Platform;
import callera.core.platform.Platform.PublishCategory;
import callera.core.platform.PlatformDeviceManager;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.ProcessHelper;
import callera.sw.core.gamesession.GameSession;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.log.AndroidLogEvent;
import callera.sw.core.gamesession.log.LogManager;
import callera.sw.core.gamesession.log.LogSession;
import callera.sw.core.gamesession.log.CalleraLogEvent;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.android.AndroidLogRelay.AndroidLogEventLevel;
import callera.sw.core.platform.android.AndroidLogRelay.LogcatEvent;
import callera.sw.core.platform.haxe.sourcemap.HXSourceMapper;
import callera.sw.core.platform.hxcpp.NativeRuntimeErrorMapper;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLPlatform;

public class AndroidPlatform extends OpenFLPlatform
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Logger log = Logger.getLogger(AndroidPlatform.class);

	/**
	 * Both managers are assigned only inside initializeDeviceManagers, so they and their getters
	 * stay null until that has run.
	 */
	private AndroidAVDManager avds;
	private AndroidDeviceManager devices;

	/**
	 * One launch config shared by both quick-test configs below, so each of them launches on the
	 * same target.
	 */
	public final LaunchConfig androidDeviceLaunch = new LaunchConfig(this, lang.get("build.platform.android"));
	/**
	 * The static apkBuild map is set at class initialization, so instance initializers can use it
	 * even though it is declared further down.
	 */
	public final QuickTestConfig androidDeviceTest = new QuickTestConfig(this, lang.get("build.platform.android"), new BuildConfig(this, false, false, apkBuild), androidDeviceLaunch);
	public final QuickTestConfig androidDeviceTestDebug = new QuickTestConfig(this, asDebug("build.platform.android"), new BuildConfig(this, false, true, apkBuild), androidDeviceLaunch);

	/**
	 * The exports pass true as the first flag, where the quick tests pass false, and differ from
	 * each other only in the apk/aab parameter map.
	 */
	public final PublishConfig androidApkExport = new PublishConfig(this, lang.get("menu.file.export.droid.apk"), new BuildConfig(this, true, false, apkBuild));
	public final PublishConfig androidAabExport = new PublishConfig(this, lang.get("menu.file.export.droid.aab"), new BuildConfig(this, true, false, aabBuild));

	public AndroidPlatform()
	{
		// Passes the display name, the platform id "android" and the phone icon to the OpenFL
		// base.
		super
		(
			lang.get("build.platform.android"),
			"android",
			Loader.getImage("res/global/platform/phone_android.png", false)
		);
	}

	@Override
	public AndroidGameBuilder getGameBuilder(IProject project, BuildConfig buildConfig)
	{
		// The project must be a Game, or the cast throws ClassCastException; the other factory
		// methods here assume the same.
		return new AndroidGameBuilder(((Game) project), buildConfig);
	}

	@Override
	public TaskDefinition getGameInstaller(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		return new AndroidGameInstaller(this, ((Game) project), (OpenFLBuildRecord)buildRecord, launchConfig);
	}

	@Override
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		Game game = (Game) project;
		return new TaskDefinition("Launching Android Game")
		{
			@Override
			@SuppressWarnings("BusyWait")
			public void runTask(Task task)
			{
				task.setTaskState("Launching game");

				// For a bundle id such as a.b.c, this gives the component a.b.c/a.b.c.MainActivity
				// for am start -n.
				String packageName = game.getAndroidBundle().id;
				String mainActivity = packageName + "/" + packageName + ".MainActivity";
				String deviceID = getDeviceID(launchConfig);
				GameSession gameSession = new GameSession(game, buildRecord);

				// The session id goes into the launch parameters before they are turned into -e
				// extras below, so the game receives it at start-up.
				GameSessionManager.setGameSessionIdParameter(gameSession, launchConfig.getLaunchParameters());
				GameSessionManager.startedSession(gameSession);

				if (launchConfig instanceof AndroidEmulatorLaunchConfig)
				{
					// 10.0.2.2 will usually point to the host computer and will work in most emulators for games running inside
					launchConfig.getLaunchParameters().put("gciHost", "10.0.2.2");
				}
				// TODO: pass 'gciPort' via 'adb reverse' as well

				// TODO: pass 'il8n_locale' / 'il8n_offset' to en/disable certain emulator features & regions like ARCore, Gapps, translations, etc.

				// TODO: UTF-8 parameters in Windows

				String adbPath = DefaultLocations.getLocation(ADB_PATH);

				TaskCommandBuilder cmd = adbCmd(task, adbPath, deviceID);
				// Each launch parameter, including gciHost added above for emulators, becomes a
				// string extra "-e key value" on the start intent.
				cmd.args("shell", "am", "start", "-a", "android.intent.action.MAIN", "-n", mainActivity);
				if (launchConfig.getLaunchParameters() != null)
				{
					for(Entry<String, String> entry : launchConfig.getLaunchParameters().entrySet())
					{
						cmd.args("-e", entry.getKey(), entry.getValue());
					}
				}
				cmd.runAndWait();

				int sdk;
				// A device config already knows its SDK level; otherwise it is read with getprop,
				// and non-numeric output makes parseInt throw NumberFormatException, which ends
				// the task.
				if (launchConfig instanceof AndroidDeviceLaunchConfig)
				{
					AndroidDeviceLaunchConfig devLaunchConfig = ((AndroidDeviceLaunchConfig)launchConfig);
					sdk = devLaunchConfig.device.getSdk();
				}
				else
				{
					sdk = Integer.parseInt(adbCmd(task, adbPath, deviceID)
						.args("shell", "getprop", "ro.build.version.sdk")
						.quiet().output().trim()
					);
				}

				String[] seekPidArgs;
				// pidof exists from API 24 on; older systems use a shell loop over /proc that
				// compares each cmdline with the package name and prints the matching directory
				// name, which is the pid.
				if (sdk >= 24)
				{ seekPidArgs = new String[]{"shell", "pidof", packageName}; }
				else
				{ seekPidArgs = new String[]{"shell", "for p in /proc/[0-9]*; do [[ $(<$p/cmdline) = " + packageName + " ]] && echo ${p##*/}; done"}; }

				String finalPid = null;
				// Polls every 100 ms until the output parses as one integer. An empty result, an
				// error text or several pids keep it polling, for up to 10 seconds; a game that
				// never shows up there (it crashed or did not start) ends the session and the launch.
				for(int polls = 1; true; polls++)
				{
					finalPid = adbCmd(task, adbPath, deviceID).args(seekPidArgs).output();
					if (isInteger(finalPid))
					{
						break;
					}
					if (polls == 100)
					{
						GameSessionManager.endedSession(gameSession);
						throw task.failWithError("The game did not start on the device", packageName + " has no running process.");
					}
					task.sleep(100);
				}
				// The lambdas below need an effectively final value, and finalPid is reassigned
				// inside the poll loop.
				final String finalPidStr = new String(finalPid);

				// Starts false and goes to the log relay; the monitor below waits while it is true
				// before ending the session.
				AtomicBoolean keepAlive = new AtomicBoolean(false);
				gameSession.executorService.submit(() ->
				{
					Thread.currentThread().setName("Monitor Android App State");

					// The counter rises on a matching pid and falls on a miss, capped at 15 and
					// ending at 0; from the start value 5, five straight misses (about 1s at 200
					// ms each, plus adb time) end monitoring, and from the cap it takes 15 misses
					// (about 3s).
					final int END_FLAKY_CHECKS_ALLOWED = 15; // up to about 3s of straight failed checks
					int flakyPidAcc = 5; // start at a grace period of 1s before dropping count.
					while(true)
					{
						// Uses the task-free builder because this runs on an executor thread after
						// the launch task has returned; adb errors are printed and count as a
						// miss.
						String currentPid = adbCmd(adbPath, deviceID).args(seekPidArgs).onError(ProcessHelper.PRINT_ERRORS).quiet().output();
						if (finalPidStr.equals(currentPid))
						{ ++flakyPidAcc; }
						else
						{ --flakyPidAcc; }

						if (flakyPidAcc > END_FLAKY_CHECKS_ALLOWED)
						{
							flakyPidAcc = END_FLAKY_CHECKS_ALLOWED;
						}
						if (flakyPidAcc <= 0)
						{
							break;
						}

						try
						{
							// An interrupt is only logged, so the loop continues polling rather
							// than stopping.
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							log.error(e.getMessage(), e);
						}
					}

					// All traces books should be written to before signalling session end
					while(keepAlive.get())
					{
						try
						{
							Thread.sleep(10);
						}
						catch (InterruptedException e)
						{
							log.error(e.getMessage(), e);
						}
					}
					// Reached only once the pid has been judged gone and keepAlive is false, so
					// the session cannot end while the log relay still holds the flag.
					GameSessionManager.endedSession(gameSession);
				});
				gameSession.executorService.submit(() ->
				{
					Thread.currentThread().setName("Process Android Logs");

					// parseInt cannot fail here because the poll loop only breaks after isInteger
					// accepted the same text.
					traceGame(gameSession, keepAlive, launchConfig, buildRecord, Integer.parseInt(finalPidStr));
				});
			}
		};
	}

	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		// The publish config and options are not used; the publisher works from the game and build
		// record alone.
		return new AndroidGamePublisher((Game) project, (OpenFLBuildRecord) buildRecord);
	}

	/**
	 * Returns null for any other config type; the adbCmd helpers then omit -s, and adb falls back
	 * to its default device.
	 */
	String getDeviceID(LaunchConfig config)
	{
		if (config instanceof AndroidEmulatorLaunchConfig)
		{
			return ((AndroidEmulatorLaunchConfig) config).getAVD().getDeviceId();
		}
		if (config instanceof AndroidDeviceLaunchConfig)
		{
			return ((AndroidDeviceLaunchConfig) config).getDevice().getId();
		}
		return null;
	}

	/**
	 * Routes logcat events into a LogSession. Events tagged "trace" that carry Callera metadata
	 * become CalleraLogEvents and everything else an AndroidLogEvent. Crash lines are buffered
	 * until the end of the crash, then run through ndk-stack as one event.
	 */
	private static final class LogcatLogProcessor
	{
		private final LogSession logSession;
		private final BuildRecord buildRecord;
		private boolean timestampsSynced = false;

		/**
		 * Null means no crash is being collected; the list is created on the first crash line and
		 * reset to null after it is flushed.
		 */
		private List<LogcatEvent> crashEvents;

		public LogcatLogProcessor(LogSession logSession, BuildRecord buildRecord)
		{
			this.logSession = logSession;
			this.buildRecord = buildRecord;
		}

		public void handleEvent(LogcatEvent event)
		{
			// Only "trace" lines can be Callera events; every other tag, and trace lines whose
			// metadata does not parse, fall through to a plain AndroidLogEvent.
			if (event.tag().equals("trace"))
			{
				var parseResult = CalleraLogEvent.parseMetadata(event.message(), logSession.timestampNormalizer);
				if (parseResult.isCalleraLogEvent())
				{
					if (!timestampsSynced)
					{
						// The first Callera event's logcat time in ms (sec 12, nsec 345678901
						// gives 12345) is paired with the second colon-separated field of its
						// message. This happens once per processor.
						String timeString = event.message().split(":")[1];
						// NOTE: assuming the first event is the earliest in the entire stream!
						// (if we skip starting up with the game & instead listen during live debugging the timestamp offsets may be off!)
						logSession.timestampNormalizer.setFirstTimeStamp(event.sec() * 1000L + (event.nsec() / 1000000L), timeString);
						timestampsSynced = true;
					}

					// The message text after the parsed metadata prefix becomes the Callera
					// event's body.
					String calleraEventMessage = event.message().substring(parseResult.metadataEnd());
					logSession.addEvent(new CalleraLogEvent(logSession.getGame(), parseResult.metadata(), calleraEventMessage));
					return;
				}
			}
			logSession.addEvent(new AndroidLogEvent(event));
		}

		public void handleCrashEvent(LogcatEvent event)
		{
			if (crashEvents == null)
			{
				crashEvents = new ArrayList<>();
			}
			crashEvents.add(event);
		}

		/**
		 * Joins the buffered lines and takes the ABI from the "ABI: 'x'" line; if the ABI maps to
		 * an hxcpp build id, the text is written to a temp file and replaced by ndk-stack's
		 * output. Otherwise, or on an IOException, the raw text is kept.
		 */
		public void handleEndOfCrashEvents()
		{
			if (crashEvents == null) return;

			StringBuilder sb = new StringBuilder();
			String abi = null;
			for (LogcatEvent event : crashEvents)
			{
				sb.append(event.message()).append("\n");
				if (event.message().startsWith("ABI: "))
				{
					// example:
					// 05-18 23:18:22.369 E/DEBUG  (  199): ABI: 'arm64'
					abi = StringUtils.substringBetween(event.message(), "'");
				}
			}
			String fullCrashMessage = sb.toString();

			var bundleId = logSession.getGame().getAndroidBundle().id;
			// Date.toString contains colons, which are not valid in file names on every system;
			// each crash gets its own tombstone file.
			var date = new Date(System.currentTimeMillis()).toString().replace(':', '-'); // we want to save different files when it reopens.

			File crashMessageFile = DefaultLocations.getFile(CALLERA_TEMP, "android-tombstones", bundleId + "-" + date + ".txt");
			// A per-bundle folder that is deleted and recreated for each crash, so links from an
			// earlier crash or build do not remain.
			File ndkSymbolsFile = DefaultLocations.getFile(CALLERA_TEMP, "android-symbols", bundleId);

			String hxcppBuildId = abiToHxcppBuildId(abi, buildRecord.isDebug());

			if (hxcppBuildId != null)
			{
				try
				{
					writeStringToFile(crashMessageFile, fullCrashMessage);

					String ndkStack = ProcessHelper.asExe(DefaultLocations.getLocation(ANDROID_NDK_PATH, "ndk-stack"));

					String symbolsDir = getAndroidSymbolsFolder(buildRecord, hxcppBuildId);
					Path symbolsDirPath = Path.of(symbolsDir);
					Path ndkSymbolsPath = ndkSymbolsFile.toPath();

					delete(ndkSymbolsPath.toFile());
					Files.createDirectories(ndkSymbolsPath);

					try
					{
						// The debug library is linked under the plain name libApplicationMain.so,
						// so both build kinds appear to ndk-stack under one file name.
						Path libAppMainPath = symbolsDirPath.resolve(buildRecord.isDebug() ? "libApplicationMain-debug.so" : "libApplicationMain.so");
						Path libAppMainLinkPath = ndkSymbolsPath.resolve("libApplicationMain.so");
						Files.createSymbolicLink(libAppMainLinkPath, libAppMainPath);

						// Always resolves the APK path (isApk true), even for bundle builds.
						Path builtApkPath = Path.of(getExportBinaryPath(logSession.getGame(), buildRecord.isPublishing(), true));
						Path linkToApkPath = ndkSymbolsPath.resolve(builtApkPath.getFileName());
						Files.createSymbolicLink(linkToApkPath, builtApkPath);
					}
					catch (UnsupportedOperationException uoe)
					{
						log.error("Enable symbolic links to see symbolicated Android Crashes", uoe);
					}


					fullCrashMessage = ProcessHelper.commandLine(
						ndkStack,
						"-sym", ndkSymbolsPath.toString(),
						"-dump", crashMessageFile.getAbsolutePath()
					).quietOutput().output();
				}
				catch (IOException e)
				{
					log.error(e.getMessage(), e);
				}
			}

			// The combined event reuses the first crash line's pid, tid, time, ids, priority and
			// tag.
			var base = crashEvents.getFirst();
			logSession.addEvent(new AndroidLogEvent(new LogcatEvent(
				base.pid(), base.tid(), base.sec(), base.nsec(), base.lid(), base.uid(),
				base.priority(), base.tag(), fullCrashMessage // NDK stacktraces don't preserve timestamps, so what can we do...
			)));
			crashEvents = null;

		}
	}

	/**
	 * For build path B, game MyGame, publishing and APK, this gives
	 * B/MyGame/app/outputs/apk/release/app-release.apk; for an unpublished bundle,
	 * B/MyGame/app/outputs/bundle/debug/app-debug.aab.
	 */
	public static String getExportBinaryPath(Game game, boolean publishing, boolean isApk)
	{
		String outputCategory = isApk ? "apk" : "bundle";
		String extension = isApk ? "apk" : "aab";
		String buildType = publishing ? "release" : "debug";
		String apkBaseName = "app"; // TODO: customize in Android Options?

		String path = String.format("%s/%s/app/outputs/%s/%s/%s-%s.%s",
			getConfiguredAndroidBuildPath(), game.getName(), outputCategory, buildType, apkBaseName, buildType, extension);
		return new File(path).getAbsolutePath();
	}

	/**
	 * Picks a tag-to-level filter, checking the XML log config first, then debug defaults, then
	 * release defaults, and blocks its thread while logcat runs.
	 */
	public void traceGame(GameSession gameSession, AtomicBoolean keepAlive, LaunchConfig launchConfig, BuildRecord buildRecord, int pid)
	{
		Map<String, AndroidLogEventLevel> filter;

		boolean isDebug = gameSession.getBuildRecord().isDebug();
		// A null or non-Element config fails this pattern match and falls to the built-in filters.
		if (LogManager.get().getLogConfig(launchConfig.getPlatform(), isDebug) instanceof Element cfg)
		{
			Map<String, AndroidLogEventLevel> customFilter = new HashMap<>();
			for (Element e : XmlHelper.children(cfg, "logcat"))
			{
				// The level is upper-cased with the root locale to match the enum names; entries
				// missing a level or tag are skipped, an unknown level is logged and skipped, and
				// a repeated tag keeps its last level.
				var level = XmlHelper.readString(e, "level", "").toUpperCase(Locale.ROOT);
				var tag = XmlHelper.readString(e, "tag", "");

				if (!level.isEmpty() && !tag.isEmpty())
				{
					try
					{
						customFilter.put(tag, AndroidLogEventLevel.valueOf(level));
					}
					catch (IllegalArgumentException ex)
					{
						log.error(ex.getMessage(), ex);
					}
				}
			}

			filter = Map.copyOf(customFilter); // This has stricter immutability guarantees than Collections.unmodifiableMap
		}
		else if (isDebug)
		{
			// Debug builds show errors from every tag ("*") and debug output from the engine,
			// activity, GL and Haxe tags.
			filter = Map.of(
				"*", AndroidLogEventLevel.ERROR,
				"lime", AndroidLogEventLevel.DEBUG,
				"Lime", AndroidLogEventLevel.DEBUG,

				"Main", AndroidLogEventLevel.DEBUG,
				"GameActivity", AndroidLogEventLevel.DEBUG,
				"SDLActivity", AndroidLogEventLevel.DEBUG,
				"GLThread", AndroidLogEventLevel.DEBUG,

				"trace", AndroidLogEventLevel.DEBUG,
				"Haxe", AndroidLogEventLevel.DEBUG,
				"HXCPP", AndroidLogEventLevel.DEBUG
			);
		}
		else
		{
			// Release builds silence every tag except trace, which is shown at INFO.
			filter = Map.of(
				"*", AndroidLogEventLevel.SILENT,
				"trace", AndroidLogEventLevel.INFO
			);
		}

		String deviceID = getDeviceID(launchConfig);
		LogcatLogProcessor logProcessor = new LogcatLogProcessor(gameSession.getLogSession(), buildRecord);

		AndroidLogRelay logRelay = new AndroidLogRelay(filter, pid, keepAlive, logProcessor::handleEvent, logProcessor::handleCrashEvent, logProcessor::handleEndOfCrashEvents);
		// logcat -B writes binary entries that the relay decodes from the raw stream; the relay
		// hands lines to the processor's three callbacks and filters them by the given pid and tag
		// levels.
		adbCmd(DefaultLocations.getLocation(ADB_PATH), deviceID, "exec-out", "logcat", "-B")
			.processRawOutput(logRelay::handleStream)
			.onError(ProcessHelper.PRINT_ERRORS)
			.runAndWait();
	}


    /// *************************
    /// Helper to create TaskCommandBuilders that target a specific Android device via adb.
    static TaskCommandBuilder adbCmd(Task task, String adb, String deviceId, String...moreArgs)
    {
        // The -s option is added before moreArgs because adb reads its device selector ahead of
        // the subcommand; this variant is tied to a task's IO.
        TaskCommandBuilder cmd = task.io.command(adb);
        if (deviceId != null)
        {
            cmd.args("-s", deviceId);
        }
        cmd.args(moreArgs);
        return cmd;
    }

	/// *************************
	/// Helper to create DefaultCommandBuilders that target a specific Android device via adb.
	static ProcessHelper.DefaultCommandBuilder adbCmd(String adb, String deviceId, String...moreArgs)
	{
		// Same argument order as the task variant, but not bound to a task, for use on the
		// session's background threads.
		ProcessHelper.DefaultCommandBuilder cmd = ProcessHelper.command(adb);
		if (deviceId != null)
		{
			cmd.args("-s", deviceId);
		}
		cmd.args(moreArgs);
		return cmd;
	}

	@Override
	public boolean isMobile()
	{
		return true;
	}

	@Override
	public boolean isAndroid()
	{
		return true;
	}

	@Override
	public HXSourceMapper getRuntimeErrorMapper(Game game, BuildRecord buildRecord)
	{
		return new NativeRuntimeErrorMapper(game, (OpenFLBuildRecord) buildRecord);
	}

	/// *************************
	/// Device Management

    @Override
	public Collection<? extends PlatformDeviceManager> initializeDeviceManagers()
	{
		// Assigns the avds and devices fields as a side effect while building the returned list.
		return Arrays.asList
		(
			avds = new AndroidAVDManager(this),
			devices = new AndroidDeviceManager(this)
		);
	}

	/// *************************
	/// BuildRecords

	public static final String ANDROID_BUILD_PARAM_APK = "android.apk";
	/**
	 * Immutable parameter maps that BuildConfig instances use to choose between APK and AAB
	 * output.
	 */
	public static final Map<String, Object> apkBuild = Map.of(ANDROID_BUILD_PARAM_APK, true);
	public static final Map<String, Object> aabBuild = Map.of(ANDROID_BUILD_PARAM_APK, false);

	public static boolean isApkBuild(BuildConfig buildConfig)
	{
		// A missing key or any value other than Boolean.TRUE counts as a bundle build.
		return Boolean.TRUE.equals(buildConfig.getBuildParameters().get(ANDROID_BUILD_PARAM_APK));
	}

	public static class AndroidEmulatorBuildConfig extends BuildConfig
	{
		private AndroidAVD androidAVD;

		public AndroidEmulatorBuildConfig(Platform platform, AndroidAVD androidAVD, boolean debug, Map<String, Object> buildParameters)
		{
			// The first flag is always false for emulator builds; only the debug flag is chosen by
			// the caller.
			super(platform, false, debug, buildParameters);
			this.androidAVD = androidAVD;
		}

		public AndroidAVD getAVD()
		{
			return androidAVD;
		}

		public AndroidDevice getDevice()
		{
			return androidAVD.getDevice();
		}

		protected BuildConfig copy()
		{
			// The copy shares the same AVD object and build-parameter map rather than duplicating
			// them.
			return new AndroidEmulatorBuildConfig(platform, androidAVD, debug, getBuildParameters());
		}
	}

	/// *************************
	@Override
	public void loadStandardLaunchConfiguration(DefaultBranch root)
	{
		// Adds the APK quick test as a leaf, plus fixed branches for physical devices and
		// emulators.
		root.addItem(new DefaultLeaf(androidDeviceTest.getName(), androidDeviceTest));
		root.addItem(new UnmodifiableBranch(lang.get("build.platform.android.device")));
		root.addItem(new UnmodifiableBranch(lang.get("build.platform.android.emulator")));
	}

	@Override
	public void loadDebugLaunchConfigurations(DefaultBranch root)
	{
		root.addItem(new DefaultLeaf(androidDeviceTestDebug.getName(), androidDeviceTestDebug));
		root.addItem(new UnmodifiableBranch(lang.get("build.platform.android.device")));
		root.addItem(new UnmodifiableBranch(lang.get("build.platform.android.emulator")));
	}

	@Override
	public void loadPublishConfigs(List<PublishConfig> list, PublishCategory category)
	{
		// Both export configs are offered only in the mobile category; other categories get
		// nothing from this platform.
		if (category == PublishCategory.MOBILE)
		{
			list.add(androidApkExport);
			list.add(androidAabExport);
		}
	}

	public AndroidAVDManager getAvds()
	{
		return avds;
	}

	public AndroidDeviceManager getDevices()
	{
		return devices;
	}

	/// *************************
	/// **** LaunchConfig
	public static class AndroidDeviceLaunchConfig extends LaunchConfig
	{
		private AndroidDevice device;

		public AndroidDeviceLaunchConfig(AndroidPlatform platform, String name, AndroidDevice device)
		{
			super(platform, name);
			this.device = device;
		}

		public AndroidDevice getDevice()
		{
			return device;
		}

		@Override
		public boolean isRemote()
		{
			// Only the device config overrides isRemote; the emulator config keeps LaunchConfig's
			// answer.
			return true;
		}

		protected LaunchConfig copy()
		{
			return new AndroidDeviceLaunchConfig((AndroidPlatform)getPlatform(), getName(), device);
		}

	}

	public static class AndroidEmulatorLaunchConfig extends LaunchConfig
	{
		private AndroidAVD avd;

		public AndroidEmulatorLaunchConfig(AndroidPlatform platform, String name, AndroidAVD avd)
		{
			super(platform, name);
			this.avd = avd;
		}

		public AndroidAVD getAVD()
		{
			return avd;
		}

		protected LaunchConfig copy()
		{
			return new AndroidEmulatorLaunchConfig((AndroidPlatform)getPlatform(), getName(), avd);
		}
	}

	/// *************************
	/// Tasks
	public static class AndroidGamePublisher extends TaskDefinition implements LocalExporter
	{
		private final Game game;
		private final OpenFLBuildRecord buildRecord;
		private File exportedFile;

		public AndroidGamePublisher(Game game, OpenFLBuildRecord buildRecord)
		{
			// The title takes the extension of the built binary, for example "Publish Android
			// .apk".
			super("Publish Android " + artifactExtension(buildRecord));
			this.game = game;
			this.buildRecord = buildRecord;
		}

		@Override
		public void runTask(Task task)
		{
			String source = buildRecord.getBinFilePath();
			String exportedTo = task.io.chooseLocation(source, game.getName(), artifactExtension(buildRecord));
			exportedFile = new File(exportedTo);
			// With hxcppDebugLink set, each built architecture's libApplicationMain.so is zipped
			// into a sibling <name>-native-symbols.zip, under entries such as
			// arm64-v8a/libApplicationMain.so; an existing zip is deleted first.
			if (game.hxcppDebugLink)
			{
				task.setTaskState("Compressing native symbols");
				String symbolsName = FilenameUtils.getBaseName(exportedTo) + "-native-symbols";
				Path symbolsZip = exportedFile.toPath().resolveSibling(symbolsName + ".zip");
				File symbolsZipFile = symbolsZip.toFile();
				if (symbolsZipFile.exists()) task.io.delete(symbolsZipFile);

				ArchiveHelper.FileMap files = new ArchiveHelper.FileMap();
				// Casts to AndroidBuildRecord, the type createBuildRecord returns, to read the
				// architectures that were built.
				List<String> archs = ((AndroidBuildRecord)buildRecord).getBuiltArchitectures();
				for (String arch : archs)
				{
					String symbolsSource = abiToHxcppBuildId(arch, buildRecord.isDebug());
					String symbolsTarget = abiToAndroidNativeId(arch);
					// Architectures missing from either ABI table are logged and left out of the
					// zip.
					if (symbolsSource == null || symbolsTarget == null)
					{
						log.error("Unknown arch for native symbols: " + arch);
						continue;
					}
					files.addPath(symbolsTarget + "/libApplicationMain.so", Path.of(getAndroidSymbolsFolder(buildRecord, symbolsSource), "libApplicationMain.so"));
				}

				task.io.createZIPFile(symbolsZip.toString(), files);
			}
		}

		private static String artifactExtension(OpenFLBuildRecord buildRecord)
		{
			// getExtension returns the extension without its dot, for example "apk", so the dot is
			// added here.
			return "." + FilenameUtils.getExtension(buildRecord.getBinFilePath());
		}

		public File getExportedFile()
		{
			return exportedFile;
		}
	}

	private static String abiToHxcppBuildId(String abi, boolean debug)
	{
		// case null lets a null ABI, such as a crash without an ABI line, map to null instead of
		// making the switch throw NullPointerException.
		String abiId = switch (abi)
		{
			case "x86"     -> "android-x86";
			case "x86-64"  -> "android-x86_64";
			case "x86_64"  -> "android-x86_64";
			case "arm"     -> "android-armv5";
			case "arm-v7"  -> "android-armv7";
			case "armv7"   -> "android-armv7";
			case "arm64"   -> "android-arm64";
			case null      -> null;
			default        -> null;
		};
		if (abiId == null) return null;

		// For example, ("arm64", true) gives "android-arm64-debug", which is the folder name
		// getAndroidSymbolsFolder resolves.
		if (debug)
		{
			return abiId + "-debug";
		} else
		{
			return abiId;
		}
	}

	private static String abiToAndroidNativeId(String abi)
	{
		// Maps the same spellings to Android's native ABI folder names; for example, "armv7" and
		// "arm-v7" both give "armeabi-v7a".
		return switch (abi)
		{
			case "x86"     -> "x86";
			case "x86-64"  -> "x86_64";
			case "x86_64"  -> "x86_64";
			case "arm"     -> "armeabi";
			case "arm-v7"  -> "armeabi-v7a";
			case "armv7"   -> "armeabi-v7a";
			case "arm64"   -> "arm64-v8a";
			case null      -> null;
			default        -> null;
		};
	}

	public static String androidNativeAbiToLimeArch(String abi)
	{
		// Takes Android's ABI names, not the hxcpp spellings, and returns null for anything else,
		// including null.
		return switch (abi)
		{
			case "x86" -> "x86_32";
			case "x86_64" -> "x86_64";
			case "armeabi" -> "armv5";
			case "armeabi-v7a" -> "armv7";
			case "arm64-v8a" -> "arm64";
			case null      -> null;
			default        -> null;
		};
	}

	private static String getAndroidSymbolsFolder(BuildRecord buildRecord, String hxcppBuildId)
	{
		// For example, the build path plus "android-arm64-debug" gives
		// <buildPath>/obj/obj/android-arm64-debug as an absolute path.
		return new File(buildRecord.getBuildPath(), "obj/obj/" + hxcppBuildId).getAbsolutePath();
	}

	@Override
	public OpenFLBuildRecord createBuildRecord()
	{
		// The publisher relies on this type when it casts a build record to AndroidBuildRecord.
		return new AndroidBuildRecord();
	}
}
