/*
 * Builds, launches and publishes games for iOS: builds go through IosGameBuilder, launches run on
 * a simulator or on the first connected device, and publishing produces either an exported app or
 * an Xcode project. Launch configurations are created lazily on the first request for the standard
 * or debug launch tree, and the device configs query the device manager that
 * initializeDeviceManagers stores. The launcher task uses simctl for simulators and, for devices,
 * chooses ios-deploy or devicectl from the Xcode version and the device's iOS version. Process
 * output passes through scanners that collect install errors and detect the moment the app has
 * started. After that, the scanners forward lines to the game session's log processor, optionally
 * merged with relayed os_trace entries.
 */
package callera.sw.core.platform.ios;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.w3c.dom.Element;

import callera.app.comp.Prompt;
import callera.app.comp.dg.MessageDialog;
import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.Choice;
import callera.core.api.Version;
import callera.core.api.fs.Locations;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.UnmodifiableBranch;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskIOHelper;
import callera.core.io.Loader;
import callera.core.io.XmlHelper;
import callera.core.io.scan.DefaultStreamRunnable;
import callera.core.lib.IProject;
import callera.core.loc.LanguagePack;
import callera.core.platform.BuildRecord;
import callera.core.platform.Platform;
import callera.core.platform.PlatformDeviceManager;
import callera.core.platform.config.BuildConfig;
import callera.core.platform.config.LaunchConfig;
import callera.core.platform.config.PublishConfig;
import callera.core.platform.config.QuickTestConfig;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.core.Session;
import callera.sw.core.gamesession.GameSession;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.gamesession.log.LogManager;
import callera.sw.core.gamesession.log.LogProcessors;
import callera.sw.core.gamesession.log.LogSession;
import callera.sw.core.gamesession.log.NsLogStdoutEvent;
import callera.sw.core.gamesession.log.OsTraceRelayEvent;
import callera.sw.core.gamesession.log.CalleraLogEvent;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;
import callera.sw.core.platform.desktop.NativeProcessGameLauncher;
import callera.sw.core.platform.haxe.sourcemap.HXSourceMapper;
import callera.sw.core.platform.hxcpp.NativeRuntimeErrorMapper;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLPlatform;
import callera.sw.core.platform.xcode.XCode;

/**
 * Only available on macOS hosts, and its two publish configs are offered only in the mobile
 * publish category.
 */
public class IOSPlatform extends OpenFLPlatform
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final Logger log = Logger.getLogger(IOSPlatform.class);

	/**
	 * Set only by initializeDeviceManagers and null before that call; getDevices and every device
	 * launch or test config read through it.
	 */
	private IOSDeviceManager devices;

	/**
	 * These three fields and the two simulator branches are all created together by
	 * initLaunchConfigs; iosDeviceTest being null means none of them exist yet.
	 */
	private LaunchConfig iosDeviceLaunch;
	private QuickTestConfig iosDeviceTest, iosDeviceTestDebug;

	/**
	 * Both publish configs are compared by identity in checkPublishRequirements,
	 * getExtraPublishOptions and getGamePublisher, so that the Xcode project export takes its own
	 * route.
	 */
	public final PublishConfig iosExport;
	public final PublishConfig xcodeExport;

	/**
	 * Tree nodes filled by XCode.loadSimulatorRunConfigurationBranch; the second one is loaded
	 * with the debug flag set.
	 */
	private DefaultBranch simulatorLauncherBranch, simulatorLauncherDebugBranch;

	public IOSPlatform()
	{
		super(lang.get("build.platform.ios"), "ios", Loader.getImage("res/global/platform/iphone.png", false));

		// The flags match XCodeBuildConfig's: the second is set for both publish builds and
		// cleared for the test builds, and the third, the debug flag, is off.
		var publishBuild = new BuildConfig(this, true, false);

		iosExport = new PublishConfig(this, lang.get("menu.file.export.ios"), publishBuild);

		// The Xcode export gets its own build config type and no build parameters.
		xcodeExport = new PublishConfig(this, lang.get("menu.file.export.xcode"), new XCodeBuildConfig(this, null));
	}

	@Override
	public IosGameBuilder getGameBuilder(IProject project, BuildConfig buildConfig)
	{
		// The cast requires that the project be a Game.
		return new IosGameBuilder((Game)project, buildConfig);
	}

	/**
	 * Both device test configs, release and debug, share the single device launch config, so they
	 * always target the same connected device. Called from whichever load*LaunchConfiguration
	 * method runs first.
	 */
	private void initLaunchConfigs()
	{
		var testBuild = new BuildConfig(this, false, false);
		var debugBuild = new BuildConfig(this, false, true);

		iosDeviceLaunch = new IOSDeviceLaunchConfig(this, lang.get("build.platform.ios.device"));
		iosDeviceTest = new IOSDeviceQuickTestConfig(this, lang.get("build.platform.ios.device"), testBuild, iosDeviceLaunch);
		iosDeviceTestDebug = new IOSDeviceQuickTestConfig(this, LaunchConfigurations.asDebug("build.platform.ios.device"), debugBuild, iosDeviceLaunch);

		// Both branches carry the same label because they appear in separate trees, one for
		// standard launches and one for debug launches.
		simulatorLauncherBranch = new UnmodifiableBranch(lang.get("build.platform.ios.simulator"));
		simulatorLauncherDebugBranch = new UnmodifiableBranch(lang.get("build.platform.ios.simulator"));

		XCode.loadSimulatorRunConfigurationBranch(simulatorLauncherBranch, this, false);
		XCode.loadSimulatorRunConfigurationBranch(simulatorLauncherDebugBranch, this, true);
	}

	@Override
	public TaskDefinition getGameLauncher(IProject project, BuildRecord buildRecord, LaunchConfig launchConfig)
	{
		Game game = (Game)project;

		// The returned definition does nothing until the task runs; all launch decisions are made
		// inside runTask.
		return new TaskDefinition("Launching iOS app")
		{
			@Override
			public void runTask(Task task)
			{
				task.setTaskState("Launching game");

				// If the Xcode check fails, the task ends without an error report.
				if (!XCode.checkXCode())
				{
					throw task.failWithoutError();
				}

				// The built app bundle path; the cast requires an OpenFL build record.
				String appPath = ((OpenFLBuildRecord)buildRecord).getBinFilePath();

				// Any launch config other than a simulator config takes the device route below.
				boolean isSim = launchConfig instanceof IOSSimLaunchConfig;
				if (isSim)
				{
					IOSSimLaunchConfig isc = (IOSSimLaunchConfig)launchConfig;

					// Clears this game's data from the simulator before reinstalling.
					XCode.cleanSimulatorFolder(isc.device, game);

					// Boots the simulator only when needed; startSimulator does not return until
					// the device reports BOOTED, so the install below never targets a stopped
					// simulator.
					if (isc.device.getState() != IOSSimulatorDevice.DeviceState.BOOTED)
					{
						startSimulator(task, isc.device);
					}

					Map<String, String> env = XCode.getEnv();

					// A new session is created for each launch. The launch parameters are passed
					// to GameSessionManager together with the session, before the launch variables
					// are built from them further down.
					var gameSession = new NativeProcessGameSession((Game)project, buildRecord);
					GameSessionManager.setGameSessionIdParameter(gameSession, isc.getLaunchParameters());
					// The simulator shares the host's network, so the game is pointed at the
					// loopback address through this parameter.
					isc.getLaunchParameters().put("gciHost", "127.0.0.1");

					LogSession logSession = gameSession.getLogSession();
					// The NSLog buffer gets no os_trace iterator here, because the simulator route
					// never starts a log relay.
					var logProcessor = new LogProcessors.MultilineLineBufferedLogProcessor(List.of(
						new NsLogStdoutEvent.NSLogEventBuffer(null, true),
						new CalleraLogEvent.CalleraLogEventBuffer(logSession.getGame(), logSession.timestampNormalizer),
						new LogProcessors.StdOutLogEventBuffer()
					));

					// install the app in the simulator first
					task.io.commandLine("xcrun", "simctl", "install", isc.device.id, appPath).environment(env).runAndWait();

					// launch with the console output attached and fed to the log processor
					ProcessHelper.CommandRunner cmdRun = task.io.command("xcrun")
						.args("simctl", "launch", "--console", isc.device.id, game.getIosBundle().id)
						.args(NativeProcessGameLauncher.asLaunchVars(isc.getLaunchParameters()))
						.processOutput((line) -> logProcessor.addLine(logSession, line))
						.asyncExecutor(gameSession.lifetimeExecutor())
						.environment(env).runAsync();

					// Hands the running simctl process to the session, which owns it from here on.
					gameSession.setNativeProcess(cmdRun.getProcess());
				}
				else
				{
					// These stay null when the config is not a device config; a null runtime
					// version makes ios17 false, so that case falls through to ios-deploy.
					String udid = null;
					Version runtimeVersion = null;
					String deviceName = null;
					if (launchConfig instanceof IOSDeviceLaunchConfig)
					{
						var devCfg = (IOSDeviceLaunchConfig)launchConfig;
						udid = devCfg.getDeviceUdid();
						runtimeVersion = devCfg.getDeviceVersion();
						deviceName = devCfg.getDeviceName();
					}
					// Example: Xcode 15.2 with an iOS 17.1 device selects devicectl; Xcode 14.3
					// with iOS 17.0 selects installOnly; an iOS 16.x device uses ios-deploy
					// whatever the Xcode version. Because the flags split on ios17 and xc15,
					// exactly one of useDeviceCtl, installOnly and useIosDeploy is true.
					boolean xc15 = XCode.getVersion().compareTo(new Version(15, 0, 0)) >= 0;
					boolean xc16 = XCode.getVersion().compareTo(new Version(16, 0, 0)) >= 0;
					// iOS 17+ devices are launched with devicectl, which needs Xcode 15+
					boolean ios17 = (runtimeVersion != null && runtimeVersion.compareTo(new Version(17, 0, 0)) >= 0);
					boolean useDeviceCtl = (ios17 && xc15);
					// with an older Xcode, an iOS 17+ device can only get the app installed,
					// not launched or debugged
					boolean installOnly = (ios17 && !xc15);
					// Otherwise, we use ios-deploy
					boolean useIosDeploy = !ios17;

					// Both ios-deploy routes need the component: it is fetched if missing, located
					// under the tools path, and given execute permission.
					File iosDeploy = null;
					if (useIosDeploy || installOnly)
					{
						DefaultComponents.requestComponents(task, "tools/ios-deploy");
						iosDeploy = new File(ExternalAppPaths.getPath("tools/ios-deploy") + "/bin/ios-deploy");
						task.io.makeFileExecutable(iosDeploy);
					}

					// The install-only route creates no session because nothing gets launched.
					IOSDeviceGameSession gameSession = null;
					if (useIosDeploy || useDeviceCtl)
					{
						gameSession = new IOSDeviceGameSession(game, buildRecord);
						GameSessionManager.setGameSessionIdParameter(gameSession, launchConfig.getLaunchParameters());
					}

					IOSLogRelay iosLogRelay = null;

					// Relay the device's os_trace log when the log config enables it
					if (gameSession != null && udid != null && getOsTraceFilter(launchConfig.platform, buildRecord.isDebug()) instanceof IOSLogRelay.IOSLogRelayFilter filter)
					{
						// The app name is lowercased with a fixed locale, so the result does not
						// change with the host's default locale.
						iosLogRelay = new IOSLogRelay(udid, game.getIosBundle().appName.toLowerCase(Locale.ENGLISH), filter);
						// Runs on the session's executor alongside the launch command and fills
						// the queue that IosStdoutErrorScanner drains.
						gameSession.executorService.submit(iosLogRelay);
					}

					if (useIosDeploy)
					{
						// script -q /dev/null runs ios-deploy inside a pseudo-terminal and
						// discards the transcript. The --debug flag keeps lldb attached, and its
						// "autoexit" line is the launch marker that IosStdoutErrorScanner waits
						// for.
						task.io.commandOnPath("script").withName("ios-deploy")
							.args("-q", "/dev/null", iosDeploy.getAbsolutePath())
							.args("install", "--noninteractive", "--debug", "--bundle", appPath)
							.args(launchArgsFromVars(launchConfig.getLaunchParameters()))
							.processOutput(new IosStdoutErrorScanner(gameSession, iosLogRelay, true))
							.runAsync(); // Not waited on, so the task doesn't block while the game runs
					}
					else if (useDeviceCtl && deviceName != null)
					{
						String bundleId = game.getIosBundle().id;
						// devicectl writes its structured result to this file, which is read back
						// after the install completes.
						File jsonOutputFile;
						try
						{
							jsonOutputFile = Locations.createTempFile("devicectl-out", ".json");
						}
						catch (IOException e)
						{
							throw task.failWithError(e);
						}

						task.setTaskState("Installing game");
						// Collects "ERROR: " lines, which the check below reports even when the
						// JSON outcome is success.
						var errorScanner = new DeviceCtlScanner();
						var installCmd = task.io.command("xcrun").args("devicectl", "device", "install", "app", "--device", deviceName, appPath, "--json-output",
							jsonOutputFile.getAbsolutePath()).processOutput(errorScanner);
						installCmd.runAndWait();

						// getJSONObject and getString throw if "info" or "outcome" is missing,
						// which ends the task with that exception.
						String fullJsonOutput = task.io.readFileToString(jsonOutputFile);
						var json = new JSONObject(fullJsonOutput);

						JSONObject info = json.getJSONObject("info");

						// Check for outcome=failed only to get errors.
						// errorScanner will catch errors encountered (outcome=success may still have errors)
						if (info.getString("outcome").equals("failed"))
						{
							// parse returns null when the JSON has no "error" object, which leads
							// to the "Unknown error" message.
							var error = DeviceCtlError.parse(json.optJSONObject("error"));
							if (error != null)
							{
								throw task.failWithErrorWithTextArea("Failed to install app to iOS device", error.toHtmlMessage(deviceName), fullJsonOutput);
							}
							else
							{
								throw task.failWithErrorWithTextArea("Failed to install app to iOS device", "Unknown error", fullJsonOutput);
							}
						}
						else if (!errorScanner.errors.isEmpty())
						{
							// Errors may be reported even when outcome=success.
							throw task.failWithErrorWithTextArea("Failed to install app to iOS device", "The following errors were encountered trying to install the app:", "Command:\n> " + installCmd.invocation() + "\n\n" + "Errors:\n" + "- " + String.join("\n- ", errorScanner.errors));
						}
						else if (!xc16 && !Session.instance().isGCILoggingEnabled())
						{
							// Warn if output will be missing.
							// (Unless GCI is enabled and will catch it.)
							task.notif.showWarning("Logging unsupported", "With Xcode 15, your app's log output can't be seen in Callera."
								+ " To view your app's logs, either enable network-based logging (Run > View logs through Game Controller) or update to Xcode 16.");
						}

						task.setTaskState("Launching game");

						// runAndWait blocks the task until devicectl exits. Its scanner marks the
						// session started when it sees the "Waiting for the application to
						// terminate…" line.
						var launchCmd = task.io.command("xcrun").args("devicectl", "device", "process", "launch");
						if (xc16)
						{
							// Xcode 16+ can stream the app's console output
							launchCmd.args("--console");
						}
						launchCmd.args("--device", deviceName, bundleId).args(NativeProcessGameLauncher.asLaunchVars(launchConfig.getLaunchParameters()))
							.processOutput(new IosStdoutErrorScanner(gameSession, iosLogRelay, false)).runAndWait();
					}
					else if (installOnly)
					{
						// Install onto iOS 17+ device via ios-deploy for Xcode older than 15.
						MutableBoolean successfulInstall = new MutableBoolean();
						// Without --debug, ios-deploy only installs the app and starts nothing.
						// The scanner flags an install as successful by matching the " Installed
						// package " line.
						task.io.commandOnPath("script").withName("ios-deploy")
							.args("-q", "/dev/null", iosDeploy.getAbsolutePath())
							.args("install", "--noninteractive", "--bundle", appPath)
							.processOutput(new DefaultStreamRunnable()
							{
								public Level parse(String output)
								{
									if (output.contains("[ !! ]") || output.startsWith("Error:"))
									{
										return Level.ERROR;
									}
									else if (output.contains(" Installed package "))
									{
										// Gather successful installations
										successfulInstall.setTrue();
									}

									return Level.INFO;
								};
							})
							.runAndWait();
						// Even a successful install fails the task here, with a message explaining
						// that the game has to be launched by hand; a failed install shows the
						// generic device-failure dialog instead.
						if (successfulInstall.booleanValue())
						{
							throw task.failWithError("Cannot connect to iOS device", "The game has been installed on the device, but Callera cannot connect to the device to launch the game or gather logs." + "<br>" + "Launch the game on the device manually. Game Controller will be unavailable." +
								"<br>" + "<br>" + "Xcode 15 or higher is required to connect to iOS 17+ devices." +
								"<br>" + "Currently: " + "Xcode " + XCode.getVersion() + ", iOS " + runtimeVersion);
						}
						else
						{
							MessageDialog.showErrorDialog(lang.get("test.game.ios.device.fail"), lang.get("test.game.ios.device.fail.i"));
						}
					}
				}
			}
		};
	}

	/**
	 * Holds one error from devicectl's JSON output and, recursively, the error beneath it, then
	 * renders the whole chain as indented HTML bullets.
	 */
	private static final class DeviceCtlError
	{
		/**
		 * When this code sits directly beneath OP_FAILED_DEVICE_LOCKED, toHtmlMessage stops the
		 * chain and does not render it.
		 */
		public static final int DEVICE_LOCKED = 0xe80000e2;

		/**
		 * Codes in the "com.apple.dt.CoreDeviceError" domain; toHtmlMessage swaps in its own
		 * wording for the ones it matches.
		 */
		public static final int DEVICE_NOT_FOUND = 1000;
		public static final int OP_FAILED_DEVICE_LOCKED = 10003;
		public static final int DEVELOPER_MODE_DISABLED = 10005;
		public static final int CANT_UNMOUNT_DDI = 12010;

		/**
		 * Default object for optJSONObject, so a missing userInfo key yields null strings instead
		 * of a NullPointerException in the chained calls.
		 */
		private static final JSONObject EMPTY = new JSONObject();

		int code;
		String domain;
		String description;
		String recoverySuggestion;
		DeviceCtlError underlyingError;

		/**
		 * code, domain and userInfo are required, and getInt, getString and getJSONObject throw if
		 * any is absent. The description and recovery suggestion may come back null.
		 */
		public static DeviceCtlError parse(JSONObject errorJson)
		{
			if (errorJson == null)
			{
				return null;
			}

			var error = new DeviceCtlError();
			error.code = errorJson.getInt("code");
			error.domain = errorJson.getString("domain");

			var userInfo = errorJson.getJSONObject("userInfo");
			error.description = userInfo.optJSONObject("NSLocalizedDescription", EMPTY).optString("string", null);
			// The recursion ends when NSUnderlyingError or its "error" member is missing, because
			// parse(null) returns null.
			error.underlyingError = parse(userInfo.optJSONObject("NSUnderlyingError", EMPTY).optJSONObject("error", null));
			error.recoverySuggestion = userInfo.optJSONObject("NSLocalizedRecoverySuggestion", EMPTY).optString("string", null);
			return error;
		}

		/**
		 * Walks the chain once, emitting a description bullet and an optional suggestion bullet
		 * per level. Example: code 1000 on device "Pad", with an underlying error described as "X"
		 * and no suggestions, renders as "• The device "Pad" was not found.<br>• Ensure the iOS
		 * device…<br>&nbsp;&nbsp;&nbsp;• X".
		 */
		public String toHtmlMessage(String deviceName)
		{
			var sb = new StringBuilder();
			var currentError = this;
			int depth = 0;

			while (currentError != null)
			{
				String ourDescription = null;
				String ourSuggestion = null;
				if (currentError.domain.equals("com.apple.dt.CoreDeviceError"))
				{
					switch (currentError.code)
					{
						case DEVICE_NOT_FOUND ->
						{
							ourDescription = "The device \"" + deviceName + "\" was not found.";
							ourSuggestion = "Ensure the iOS device is connected and unlocked and try again.";
						}
						case DEVELOPER_MODE_DISABLED ->
						{
							ourDescription = "Developer Mode needs to be enabled.";
							ourSuggestion = "On your device, go to Settings > Privacy & Security > Security, and enable Developer Mode. Then try launching the game again.";
						}
						case OP_FAILED_DEVICE_LOCKED ->
                        {
                            // Unhelpful message
                            ourDescription = null;
                        }
					}
				}

				if (ourDescription != null)
				{
					// Each nesting level indents by three &nbsp;. For example, the error at depth
					// 2 starts with six &nbsp; before its bullet.
					sb.repeat("&nbsp;", depth * 3).append("• ").append(ourDescription);
				}
				else
				{
					sb.repeat("&nbsp;", depth * 3).append("• ").append(currentError.description);
				}
				// A suggestion supplied by devicectl takes precedence; the built-in suggestion
				// appears only when the device gave none.
				if (ourSuggestion != null && currentError.recoverySuggestion == null)
				{
					sb.append("<br>").repeat("&nbsp;", depth * 3).append("• ").append(ourSuggestion);
				}
				else if (currentError.recoverySuggestion != null)
				{
					sb.append("<br>").repeat("&nbsp;", depth * 3).append("• ").append(currentError.recoverySuggestion);
				}

				var nextError = currentError.underlyingError;
				// A line break and one more indent level are added only when another level will
				// actually be printed, so the output never ends with a trailing break.
				if (nextError != null && !(currentError.code == DeviceCtlError.OP_FAILED_DEVICE_LOCKED && nextError.code == DeviceCtlError.DEVICE_LOCKED))
				{
					++depth;
					sb.append("<br>");
				}
				else
				{
					nextError = null;
				}

				currentError = nextError;
			}

			return sb.toString();
		}
	}

	/**
	 * Each line starting with "ERROR: " is kept in order and reported at ERROR level; every other
	 * line is reported at INFO.
	 */
	private static final class DeviceCtlScanner extends DefaultStreamRunnable
	{
		private final List<String> errors = new ArrayList<>();
		private final HashSet<Integer> errorCodes = new HashSet<Integer>();

		public DeviceCtlScanner() {}

		public Level parse(String output)
		{
			if (output.startsWith("ERROR: "))
			{
				errors.add(output);
				int k = output.lastIndexOf("0x");

				return Level.ERROR;
			}
			else
			{
				return Level.INFO;
			}
		}
	}

	/**
	 * Example: {a=1, b=2} becomes ["--args", "\"a=1\" \"b=2\""], joined in the map's iteration
	 * order. A null map gives an empty array, so no --args is passed; an empty map gives "--args"
	 * followed by an empty string.
	 */
	private static String[] launchArgsFromVars(Map<String, String> launchVars)
	{
		if (launchVars == null) return new String[0];

		final var argList = new StringBuilder();
		for (Map.Entry<String, String> entry : launchVars.entrySet())
		{
			if (!argList.isEmpty()) argList.append(" ");
			argList.append("\"").append(entry.getKey()).append("=").append(entry.getValue()).append("\"");
		}
		return new String[] { "--args", argList.toString() };
	}

	/**
	 * Works in two phases: before the launch marker it collects error lines, and after the marker
	 * it forwards every line to the session's log processor.
	 */
	private static final class IosStdoutErrorScanner extends DefaultStreamRunnable
	{
		/**
		 * checkErrors reports a failure only when the process exits with this result code.
		 */
		private static final int exitcode_error = 253;

		private List<String> errors = new ArrayList<String>();
		private boolean isIosDeploy = false;
		private boolean appLaunched = false;

		private final GameSession gameSession;
		private final LogProcessors.MultilineLineBufferedLogProcessor stdoutlogProcessor;
		/**
		 * Stay null when no relay runs. The iterator polls the relay's queue, so hasNext reflects
		 * only the entries that have arrived so far, and later entries are picked up on later
		 * calls.
		 */
		private Queue<IOSLogRelay.syslog_t> iosTraceRelayQueue;
		private Iterator<OsTraceRelayEvent> iosTraceRelayEventIter;

		public IosStdoutErrorScanner(GameSession gameSession, IOSLogRelay iosLogRelay, boolean isIosDeploy)
		{
			this.gameSession = gameSession;
			this.isIosDeploy = isIosDeploy;
			var logSession = gameSession.getLogSession();

			if (iosLogRelay != null)
			{
				this.iosTraceRelayQueue = iosLogRelay.getLogQueue();
				this.iosTraceRelayEventIter = new Iterator<>()
				{
					@Override
					public boolean hasNext()
					{
						return !iosTraceRelayQueue.isEmpty();
					}

					@Override
					public OsTraceRelayEvent next()
					{
						return new OsTraceRelayEvent(iosTraceRelayQueue.poll());
					}
				};
			}

			// The NSLog buffer gets the os_trace iterator, or null, so relayed entries can be
			// merged into the stdout log stream.
			this.stdoutlogProcessor = new LogProcessors.MultilineLineBufferedLogProcessor(List.of(
				new NsLogStdoutEvent.NSLogEventBuffer(iosTraceRelayEventIter, false),
				new CalleraLogEvent.CalleraLogEventBuffer(logSession.getGame(), logSession.timestampNormalizer),
				new LogProcessors.StdOutLogEventBuffer()
			));
		}

		/**
		 * Both launch markers start the session and clear the collected errors, so the pre-launch
		 * lines are not reported if the app later exits with an error code.
		 */
		public Level parse(String output)
		{
			if (appLaunched)
			{
				stdoutlogProcessor.addLine(gameSession.getLogSession(), output);
				return Level.ALL;
			}

			// Gather errors until app launches
			if (output.contains("[ !! ]") || output.startsWith("Error:"))
			{
				errors.add(output);
				return Level.ERROR;
			}
			else if (isIosDeploy && output.equals("(lldb)     autoexit"))
			{
				appLaunched = true;
				GameSessionManager.startedSession(gameSession);
				errors.clear();
			}
			else if (!isIosDeploy && output.equals("Waiting for the application to terminate…"))
			{
				appLaunched = true;
				GameSessionManager.startedSession(gameSession);
				errors.clear();
			}
			return Level.INFO;
		}

		/**
		 * Can show more than one dialog when several collected lines match; the generic dialog
		 * appears only when none of them did.
		 */
		private void checkErrors(int resultCode)
		{
			// only show errors if the game didn't launch
			// and the exit code signals an error

			// additionally consult error messages to provide suggestions for user
			if (!appLaunched && resultCode == exitcode_error)
			{
				boolean errorShown = false;
				for (String error : errors)
				{
					if (error.contains("Unable to locate DeviceSupport directory with suffix 'Symbols'"))
					{
						MessageDialog.showErrorDialog(
							lang.get("test.game.ios.device.fail.symbols"),
							// Includes the name of the Xcode menu item
							// used to launch the build
							lang.get("test.game.ios.device.fail.symbols.i", lang.get("build.hx.xcode.launch2")));
						errorShown = true;
					}
					else if (error.contains("Error: The device is locked."))
					{
						MessageDialog.showErrorDialog(lang.get("test.game.ios.device.fail.locked"), lang.get("test.game.ios.device.fail.locked.i"));
						errorShown = true;
					}
				}
				if (!errorShown)
				{
					MessageDialog.showErrorDialog(lang.get("test.game.ios.device.fail"), lang.get("test.game.ios.device.fail.i"));
				}
			}
		}

		/**
		 * The session is ended before the errors are checked, whether or not the app ever
		 * launched.
		 */
		public void done(int resultCode)
		{
			GameSessionManager.endedSession(gameSession);
			checkErrors(resultCode);
		}
	}

	/**
	 * From Xcode 7 the simulator app is "Simulator.app", before that "iOS Simulator.app". From
	 * Xcode 9 the device is booted with simctl and the app opened; older versions restart the
	 * device by opening the app with its UDID.
	 */
	private static void startSimulator(Task task, IOSSimulatorDevice device)
	{
		task.setTaskState("Launching iOS Simulator");

		Map<String, String> env = XCode.getEnv();

		int xcMajorVersion = XCode.getVersion().getMajor();
		var simulator = xcMajorVersion >= 7 ? XCode.getDeveloperDir() + "/Applications/Simulator.app" : XCode.getDeveloperDir() + "/Applications/iOS Simulator.app";

		// Xcode 9+ boots the device with simctl; older versions start it through the Simulator app
		if (xcMajorVersion >= 9)
		{
			task.io.commandLine("xcrun", "simctl", "boot", device.id).environment(env).runAndWait();
			// Bring the simulator to the front
			task.io.commandLine("open", simulator).environment(env).runAndWait();
		}
		else
		{
			// Shut down the simulator
			task.io.commandLine("xcrun", "simctl", "shutdown", device.id).environment(env).runAndWait();
			// Start up the simulator by opening it
			task.io.commandLine("open", simulator, "--args", "-CurrentDeviceUDID", device.id).environment(env).runAndWait();
		}

		// Wait until the simulator has launched
		while (device.getState() != IOSSimulatorDevice.DeviceState.BOOTED)
		{
			// Polls every 100 ms until the device state reads BOOTED.
			task.sleep(100);
		}
	}
	
	/**
	 * Returns null when there is no log config element or when ostrace-enabled is false. Each
	 * ostrace-filter element goes into one map only, chosen by the first attribute present in the
	 * order filename, imageName, subsystem, category; an element with both subsystem and category
	 * set lands in subsystems. A later element with the same key overwrites the earlier one.
	 */
	private static IOSLogRelay.IOSLogRelayFilter getOsTraceFilter(Platform platform, boolean isDebug)
	{
		var logConfig = LogManager.get().getLogConfig(platform, isDebug);
		if (logConfig instanceof Element cfg)
		{
			if (!XmlHelper.readBool(cfg, "ostrace-enabled", false))
			{
				return null;
			}
			
			var filenames = new HashMap<String, IOSLogRelay.Level>();
			var imageNames = new HashMap<String, IOSLogRelay.Level>();
			var subsystems = new HashMap<String, IOSLogRelay.Level>();
			var categories = new HashMap<String, IOSLogRelay.Level>();
			
			for (Element e : XmlHelper.children(cfg, "ostrace-filter"))
			{
				// Uppercased with the ROOT locale so the value can match IOSLogRelay.Level
				// constant names; an empty level skips the element, and an unknown one is logged
				// and skipped.
				var level = XmlHelper.readString(e, "level", "").toUpperCase(Locale.ROOT);
				if (level.isEmpty()) continue;
				
				IOSLogRelay.Level logLevel;
				try
				{
					logLevel = IOSLogRelay.Level.valueOf(level);
				}
				catch(IllegalArgumentException ex)
				{
					log.error(ex.getMessage(), ex);
					continue;
				}
				
				if (XmlHelper.readString(e, "filename", null) instanceof String str)
				{
					filenames.put(str, logLevel);
				}
				else if (XmlHelper.readString(e, "imageName", null) instanceof String str)
				{
					imageNames.put(str, logLevel);
				}
				else if (XmlHelper.readString(e, "subsystem", null) instanceof String str)
				{
					subsystems.put(str, logLevel);
				}
				else if (XmlHelper.readString(e, "category", null) instanceof String str)
				{
					categories.put(str, logLevel);
				}
			}
			
			return new IOSLogRelay.IOSLogRelayFilter(filenames, imageNames, subsystems, categories);
		}
		return null;
	}

	@Override
	public boolean isAvailable()
	{
		return OS.isMacOSX();
	}

	@Override
	public boolean isIOS()
	{
		return true;
	}

	@Override
	public boolean isMobile()
	{
		return true;
	}

	@Override
	public HXSourceMapper getRuntimeErrorMapper(Game game, BuildRecord buildRecord)
	{
		return new NativeRuntimeErrorMapper(game, (OpenFLBuildRecord)buildRecord);
	}

	@Override
	public Collection<? extends PlatformDeviceManager> initializeDeviceManagers()
	{
		// Stores the manager as a side effect; getDevices returns null until this has run.
		return List.of(devices = new IOSDeviceManager());
	}

	@Override
	public void loadStandardLaunchConfiguration(DefaultBranch root)
	{
		// Lazy creation, shared with loadDebugLaunchConfigurations, so whichever runs first builds
		// all the configs.
		if (iosDeviceTest == null)
		{
			initLaunchConfigs();
		}

		root.addItem(new DefaultLeaf(iosDeviceTest.getName(), iosDeviceTest));
		root.addItem(simulatorLauncherBranch);
	}

	@Override
	public void loadDebugLaunchConfigurations(DefaultBranch root)
	{
		if (iosDeviceTest == null)
		{
			initLaunchConfigs();
		}

		root.addItem(new DefaultLeaf(iosDeviceTestDebug.getName(), iosDeviceTestDebug));
		root.addItem(simulatorLauncherDebugBranch);
	}

	@Override
	public void loadPublishConfigs(List<PublishConfig> list, Platform.PublishCategory category)
	{
		if (category == Platform.PublishCategory.MOBILE)
		{
			list.add(iosExport);
			list.add(xcodeExport);
		}
	}

	public IOSDeviceManager getDevices()
	{
		return devices;
	}

	/**
	 * Carries the target simulator device; copy keeps the same device and build parameters with
	 * both build flags off.
	 */
	public static class IOSSimulatorBuildConfig extends BuildConfig
	{
		public final IOSSimulatorDevice device;

		public IOSSimulatorBuildConfig(IOSPlatform platform, IOSSimulatorDevice device, Map<String, Object> buildParameters)
		{
			super(platform, false, false, buildParameters);
			this.device = device;
		}

		protected BuildConfig copy()
		{
			return new IOSSimulatorBuildConfig((IOSPlatform)platform, device, getBuildParameters());
		}
	}

	public static class XCodeBuildConfig extends BuildConfig
	{
		public XCodeBuildConfig(IOSPlatform platform, Map<String, Object> buildParameters)
		{
			super(platform, true, false, buildParameters);
		}

		protected BuildConfig copy()
		{
			return new XCodeBuildConfig((IOSPlatform)platform, getBuildParameters());
		}
	}

	/**
	 * Every device query here uses the first value in the connected-devices map, so with several
	 * devices connected the choice follows that map's iteration order.
	 */
	public static class IOSDeviceLaunchConfig extends LaunchConfig
	{
		IOSPlatform platform;

		public IOSDeviceLaunchConfig(IOSPlatform platform, String name)
		{
			super(platform, name);
			this.platform = platform;
		}

		@Override
		public boolean canLaunchFromBuildRecord(BuildRecord buildRecord)
		{
			// Accepts only a non-simulator IOSBuildRecord whose minimum SDK the device's runtime
			// meets, with at least one architecture shared between the device and the build.
			// Example: runtime 16.4 against minimum SDK 15.0 passes, and device ["arm64"] against
			// built ["arm64"] returns true.
			if (!super.canLaunchFromBuildRecord(buildRecord))
			{
				return false;
			}
			else if (buildRecord instanceof IOSBuildRecord ibr)
			{
				if (ibr.isSimulator())
				{
					return false;
				}
				else if (platform.getDevices().getConnectedDevices().isEmpty())
				{
					return false;
				}
				IOSDevice device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];

				if (device.iosRuntime.compareTo(ibr.getMinSdk()) < 0)
				{
					return false;
				}

				for (String deviceArch : device.type.architectures)
				{
					for (String builtArch : ibr.getBuiltArchitectures())
					{
						if (deviceArch.equals(builtArch))
						{
							return true;
						}
					}
				}

				return false;
			}
			else
			{
				return false;
			}
		}

		/**
		 * Null when nothing is connected, which prevents the launcher from starting an os_trace
		 * relay.
		 */
		public String getDeviceUdid()
		{
			if (platform.getDevices().getConnectedDevices().isEmpty())
			{
				return null;
			}
			else
			{
				var device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];
				return device.uuid;
			}
		}

		@Override
		public String toString()
		{
			if (platform.getDevices().getConnectedDevices().isEmpty())
			{
				return getName();
			}
			else
			{
				IOSDevice device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];
				return device.name;
			}
		}

		@Override
		public boolean isRemote()
		{
			return true;
		}

		/**
		 * Only the platform and name are copied; the device is looked up again on each call.
		 */
		protected LaunchConfig copy()
		{
			return new IOSDeviceLaunchConfig((IOSPlatform)getPlatform(), getName());
		}

		public Version getDeviceVersion()
		{
			if (platform.getDevices().getConnectedDevices().isEmpty())
			{
				return null;
			}
			else
			{
				var device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];
				return device.iosRuntime;
			}
		}

		/**
		 * Returns an empty string, not null, when no device is connected.
		 */
		public String getDeviceName()
		{
			if (platform.getDevices().getConnectedDevices().isEmpty())
			{
				return "";
			}
			else
			{
				IOSDevice device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];
				return device.name;
			}
		}
	}

	/**
	 * Unlike the device config, this one is bound to a single simulator fixed at construction.
	 */
	public static class IOSSimLaunchConfig extends LaunchConfig
	{
		private IOSSimulatorDevice device;

		public IOSSimLaunchConfig(IOSPlatform platform, String name, IOSSimulatorDevice device)
		{
			super(platform, name);
			this.device = device;
		}

		public IOSSimulatorDevice getDevice()
		{
			return device;
		}

		@Override
		public boolean isEnabled()
		{
			if (!super.isEnabled())
			{
				return false;
			}

			// These checks depend on the active game: the runtime must be at least iosTargetSDK,
			// tablet-only games need a tablet type, and an arm64 Callera host needs an arm64
			// simulator.
			if (device.runtime.version.compareTo(Game.getActiveGame().iosTargetSDK) < 0)
			{
				return false;
			}

			if (Game.getActiveGame().appType == Game.AppType.TABLET_ONLY && !device.deviceType.isTablet())
			{
				return false;
			}

			if (OS.isMacOSXAndCalleraAarch64() && !device.deviceType.getSupportedArchs().contains("arm64"))
			{
				return false;
			}

			return true;
		}

		/**
		 * Requires a simulator build, a simulator runtime at or above the build's minimum SDK, and
		 * at least one architecture the device type supports that was also built; the flag with
		 * its two breaks stops at the first match.
		 */
		@Override
		public boolean canLaunchFromBuildRecord(BuildRecord buildRecord)
		{
			if (!super.canLaunchFromBuildRecord(buildRecord))
			{
				return false;
			}
			else if (buildRecord instanceof IOSBuildRecord ibr)
			{
				if (!ibr.isSimulator())
				{
					return false;
				}

				if (device.runtime.version.compareTo(ibr.getMinSdk()) < 0)
				{
					return false;
				}

				List<String> simSupportedArchs = device.deviceType.getSupportedArchs();
				boolean supported = false;
				for (String simSupportedArch : simSupportedArchs)
				{
					for (String builtArch : ibr.getBuiltArchitectures())
					{
						if (simSupportedArch.equals(builtArch))
						{
							supported = true;
							break;
						}
					}
					if (supported)
						break;
				}
				return supported;
			}
			else
			{
				return false;
			}
		}

		protected LaunchConfig copy()
		{
			return new IOSSimLaunchConfig((IOSPlatform)getPlatform(), getName(), device);
		}
	}

	/**
	 * An inner class, so every instance belongs to an IOSPlatform; its label follows the first
	 * connected device.
	 */
	public class IOSDeviceQuickTestConfig extends QuickTestConfig
	{
		private IOSPlatform platform;

		public IOSDeviceQuickTestConfig(IOSPlatform platform, String name, BuildConfig buildConfig, LaunchConfig launchConfig)
		{
			super(platform, name, buildConfig, launchConfig);
			this.platform = platform;
		}

		@Override
		public String toString()
		{
			if (platform.getDevices().getConnectedDevices().isEmpty())
			{
				return getName();
			}
			else
			{
				IOSDevice device = (IOSDevice)platform.getDevices().getConnectedDevices().values().toArray()[0];
				// The build config's debug flag decides whether the device name is wrapped in the
				// localized debug label.
				return getBuildConfig().debug ? asDebug(device.name) : device.name;
			}
		}

		private static String asDebug(String deviceID)
		{
			return lang.get("menu.file.debug.platform", deviceID);
		}
	}

	/**
	 * The Xcode export skips these checks; for the other export, the options must hold the
	 * "method" entry that getExtraPublishOptions supplies.
	 */
	public void checkPublishRequirements(Task task, IProject project, PublishConfig publishConfig, Map<String, Object> options)
	{
		if (publishConfig != xcodeExport)
		{
			IOSGamePublisher.checkPublishingRequirements(task, (Game)project, (IOSGamePublisher.ExportMethod)options.get("method"));
		}
	}

	@Override
	public Map<String, Object> getExtraPublishOptions(IProject project, PublishConfig publishConfig)
	{
		// show a prompt to ask if they want to do an ADHoc build
		// (without it, deploys to App Store Connect)
		if (publishConfig != xcodeExport)
		{
			Choice result = Prompt.showYesNoPrompt(
				lang.get("build.hx.ios.publish1"),
				lang.get("build.hx.ios.publish2"),
				lang.get("build.hx.ios.publish3"),
				lang.get("build.hx.ios.publish4")
			);

			// "No" picks an ad hoc export and any other choice picks App Store Connect; both
			// returned maps are immutable.
			boolean adhoc = (result == Choice.NO);
			return Map.of("method", adhoc ? IOSGamePublisher.ExportMethod.AD_HOC : IOSGamePublisher.ExportMethod.APP_STORE_CONNECT);
		}
		return Map.of();
	}

	public TaskDefinition getGamePublisher(IProject project, BuildRecord buildRecord, PublishConfig publishConfig, Map<String, Object> options)
	{
		// Routes by identity, like checkPublishRequirements; the Xcode export ignores the build
		// record and the options.
		if (publishConfig == xcodeExport)
		{
			return new IOSXCodeGamePublisher((Game)project);
		}
		else
		{
			return new IOSGamePublisher((Game)project, buildRecord, (IOSGamePublisher.ExportMethod)options.get("method"));
		}
	}

	@Override
	public OpenFLBuildRecord createBuildRecord()
	{
		// Launch configs only accept this record type in their instanceof checks, so records from
		// this platform must come from here.
		return new IOSBuildRecord();
	}
}
