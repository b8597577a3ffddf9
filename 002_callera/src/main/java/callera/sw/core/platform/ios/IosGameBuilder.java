/*
 * Builds an iOS game on top of the OpenFL builder: it checks Xcode, SDK, team ID and deploy-tool
 * requirements, picks a device or simulator destination and target architectures, then runs
 * xcodebuild after the OpenFL "update" step. For every config other than the Xcode one,
 * checkBuildRequirements prepares an IPC link, and addToEnvironment passes its FIFO paths to the
 * build. When the xcodebuild log shows the "Build Haxe" script, the scanner starts a native
 * sub-task. That sub-task reads Xcode's environment over the link, compiles Haxe and hxcpp
 * libraries per architecture, and replies with a done message. checkBuildRequirements must
 * therefore run before addToEnvironment and the xcodebuild run.
 */
package callera.sw.core.platform.ios;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableObject;
import org.apache.log4j.Logger;

import callera.core.DefaultComponents;
import callera.core.api.VerificationHelper;
import callera.core.api.Version;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskIOHelper;
import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.FileHelper;
import callera.core.io.scan.SimpleScanner;
import callera.core.io.scan.StackScanner;
import callera.core.io.scan.SubScanner;
import callera.core.loc.LanguagePack;
import callera.core.platform.config.BuildConfig;
import callera.core.util.Environment;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.app.main.SW;
import callera.sw.app.main.SWApp;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.CocoapodsHelper;
import callera.sw.core.platform.haxe.HaxeCompilerScanner;
import callera.sw.core.platform.hxcpp.HxcppCompilerScanner;
import callera.sw.core.platform.openfl.OpenFL;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;
import callera.sw.core.platform.openfl.OpenFLGameBuilder;
import callera.sw.core.platform.xcode.XCode;
import callera.sw.core.platform.xcode.XcodebuildScanner;

public class IosGameBuilder extends OpenFLGameBuilder
{
	/**
	 * Fixed at construction: null for simulator or publishing builds, or when no device is
	 * connected. It selects the xcodebuild destination and decides whether devicectl can replace
	 * ios-deploy.
	 */
	private final IOSDevice targetDevice;
	
	public IosGameBuilder(Game game, BuildConfig buildConfig)
	{
		super(game, buildConfig);
		if(buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig || buildConfig.publishing)
		{
			this.targetDevice = null;
		}
		else
		{
			var devices = ((IOSPlatform)platform).getDevices().getConnectedDevices().values();
			// Only the first device the collection's iterator yields is targeted; any other
			// connected devices are ignored.
			this.targetDevice = devices.isEmpty() ? null : devices.iterator().next();
		}
	}

	private static final LanguagePack lang = LanguagePack.get();
	
	@Override
	protected void checkBuildRequirements(Task task)
	{
		if(!XCode.checkXCode())
		{
			throw task.failWithoutError();
		}

		if(XCode.getVersion().getMajor() < 9)
		{
			throw task.failWithError(lang.get("build.hx.error.xcode9"),
					lang.get("build.hx.error.xcode9.i",
							String.valueOf(XCode.getVersion())));
		}

		if(! XCode.getRootSDKVersions().contains(game.iosRootSDK))
		{
			throw task.failWithNotification(() ->
			{
				task.notif.showError(
						lang.get("build.hx.error.ios.missingplatform"),
						lang.get("build.hx.error.ios.missingplatform.i", game.iosRootSDK.toString()));

				// Opens the project settings on the "Versions" page so the user can pick an
				// installed root SDK.
				SW.get().getApp().showProjectSettings(game, "Versions");
			});
		}

		// True only with a connected device, Xcode 15 or later and a device runtime of iOS 17 or
		// later. For example, Xcode 15.0 with an iOS 16.4 device gives false, so ios-deploy is
		// requested below.
		final boolean useDeviceCtl;
		if (targetDevice != null)
		{
			boolean xc15 = XCode.getVersion().compareTo(new Version(15, 0, 0)) >= 0;
			boolean ios17 = targetDevice.iosRuntime.compareTo(new Version(17, 0, 0)) >= 0;
			useDeviceCtl = xc15 && ios17;
		}
		else
		{
			useDeviceCtl = false;
		}

		// The ios-deploy component is needed only for unpublished device runs that cannot use
		// devicectl.
		if(!buildConfig.publishing && !(buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig) && !useDeviceCtl)
		{
			DefaultComponents.requestComponents(task, "tools/ios-deploy");
		}

		if(!VerificationHelper.isAlphanumeric(game.iosTeamID))
		{
			throw task.failWithNotification(() ->
			{
				task.notif.showError(
						lang.get("build.hx.error.iosteamid"),
						lang.get("build.hx.error.iosteamid.i"));

				SW.get().getApp().showProjectSettings(game, "Certificates");
			});
		}

		CocoapodsHelper.setupCocoapodsIfNeeded(task, game);
		// The link is created here for every non-Xcode config; addToEnvironment and runNativeBuild
		// dereference xcodeBuildIPC, so this step must come first.
		if (!(buildConfig instanceof IOSPlatform.XCodeBuildConfig))
		{
			xcodeBuildIPC = task.io.prepareIPC("xcode-ipc");
		}
	}

	@Override
	protected void runPostBuild(ProcessHelper.CommandResult result)
	{
		// A failed OpenFL step stops here, and Xcode configs get no xcodebuild run from this
		// builder.
		if (result.exitCode != 0)
		{
			return;
		}

		if (buildConfig instanceof IOSPlatform.XCodeBuildConfig)
		{
			return;
		}

		var projectContainer = Path.of(buildRecord.getBuildPath());
		var buildArgs = new ArrayList<String>();
		// Publishing archives to the path set in createBuildRecord; otherwise a plain build is
		// run.
		if (buildConfig.publishing)
		{
			buildArgs.addAll(List.of("-archivePath", ((IOSBuildRecord)buildRecord).getArchivePath(), "archive"));
		}
		else
		{
			buildArgs.add("build");
		}

		// Besides collecting errors, this scanner starts the native Haxe build when the "Build
		// Haxe" script appears in the output.
		var iosBuildScanner = new IosBuildScanner();

		ProcessHelper.CommandResult xcbResult = Task.currentTask().io.commandOnPath("xcodebuild")
			.workingDir(projectContainer)
			.args(getXCodeArgs())
			.args(buildArgs)
			.environment(buildEnvironment)
			.processOutput(new SimpleScanner(iosBuildScanner))
			.runAndWait();
		
		scannerResults.addAll(iosBuildScanner.results());

		report(xcbResult);
	}

	/**
	 * limeFormat gives the bare id for lime's --destination flag, otherwise xcodebuild's key=value
	 * form; a device uuid U yields "U" or "id=U". Publishing wins over a connected device, which
	 * wins over a simulator. Null means no destination, and callers then fall back to architecture
	 * flags.
	 */
	private String getDestination(boolean limeFormat)
	{
		if (buildConfig.publishing)
		{
			return limeFormat ? "generic" : "generic/platform=iOS";
		}
		else if (targetDevice != null)
		{
			return limeFormat ? targetDevice.uuid : "id="+targetDevice.uuid;
		}
		else if (buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig isb)
		{
			return limeFormat ? isb.device.id : "id="+isb.device.id;
		}
		else
		{
			return null;
		}
	}
	
	private List<String> getXCodeArgs()
	{
		String platformName = buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig ? "iphonesimulator" : "iphoneos"; 
		var commands = new ArrayList<String>();

		// Publishing builds pass no configuration, leaving the archive action to use the scheme's
		// own.
		if (!buildConfig.publishing)
		{
			commands.add("-configuration");
			commands.add(buildConfig.debug ? "Debug" : "Release");
		}

		// SDKROOT joins the platform name and the root SDK version string; DerivedData is relative
		// to the build path used as the working directory.
		commands.addAll(List.of(
			"PLATFORM_NAME=" + platformName,
			"SDKROOT=" + platformName + game.iosRootSDK.toString(),
			"-derivedDataPath", "DerivedData"
		));

		if (getDestination(false) instanceof String destination)
		{
			commands.add("-destination");
			commands.add(destination);
		} 
		else
		{
			// Without a destination, each architecture is passed with -arch, and "x86" is renamed
			// "i386" for xcodebuild.
			for (String arch : getBuildArchitectures())
			{
				commands.add("-arch");
				commands.add(arch.equals("x86") ? "i386" : arch);
			}
		}

		// Games using Cocoapods must be built through the generated workspace so the pods are
		// included.
		boolean useWorkspace = CocoapodsHelper.gameUsesCocoapods(game);
		if (useWorkspace)
		{
			commands.add("-workspace");
			commands.add(game.getName() + ".xcworkspace");
		}
		else
		{
			commands.add("-project");
			commands.add(game.getName() + ".xcodeproj");
		}
		commands.add("-scheme");
		commands.add(game.getName());

		// Always true once checkBuildRequirements has passed, since it rejects Xcode below 9.
		if (XCode.getVersion().getMajor() >= 9)
		{
			commands.add("-allowProvisioningUpdates");
			commands.add("-allowProvisioningDeviceRegistration");
		}

		return commands;
	}
	
	private TaskIOHelper.IPC xcodeBuildIPC;
	/**
	 * Waits up to 2000 ms for the Xcode-side script to send its environment, a null-terminated
	 * list that carries the working directory under the ___CWD___ key. On a timeout the link is
	 * cleaned up and no native build runs. Every path cleans up the link once.
	 */
	private void runNativeBuild(Task task)
	{
		MutableObject<Map<String, String>> make_env = new MutableObject<>();
		MutableObject<String> make_cwd = new MutableObject<>();

		boolean readIpc = task.io.tryReadIpc(xcodeBuildIPC, 2000, channel ->
		{
			make_env.setValue(Environment.readNullTerminatedEnvironment(channel));

			// extract the cwd from environment immediately
			make_cwd.setValue(make_env.getValue().remove("___CWD___"));
		});

		if (!readIpc)
		{
			log.warn("Timed out waiting for Callera<->Xcode link over named pipe. Proceeding with normal build process.");
			task.io.cleanupIpc(xcodeBuildIPC);
			return;
		}

		boolean success = false;
		// If the build throws, success is still false, so "DONE_UNSUCCESSFUL" is sent, the link is
		// cleaned up and the error is rethrown.
		try {
			success = buildNativeIosCode(task, make_cwd.getValue(), make_env.getValue());
		} catch (Throwable e) {
			String message = success ? "DONE" : "DONE_UNSUCCESSFUL";
			boolean writeIpc = task.io.tryWriteIpc(xcodeBuildIPC, 2000, channel ->
			{
				channel.write(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
			});

			if (success && !writeIpc)
			{
				throw task.failWithError("Failed to build iOS game", "Failed to link to Xcode build process");
			}
			task.io.cleanupIpc(xcodeBuildIPC);

			throw e;
		}

		// The reply lets the waiting Xcode script continue. A failed write counts as an error only
		// after a successful build; an unsuccessful build simply reports its result.
		String message = success ? "DONE" : "DONE_UNSUCCESSFUL";
		boolean writeIpc = task.io.tryWriteIpc(xcodeBuildIPC, 2000, channel ->
		{
			channel.write(ByteBuffer.wrap(message.getBytes(StandardCharsets.UTF_8)));
		});

		if (success && !writeIpc)
		{
			task.io.cleanupIpc(xcodeBuildIPC);
			throw task.failWithError("Failed to build iOS game", "Failed to link to Xcode build process");
		}
		task.io.cleanupIpc(xcodeBuildIPC);
	}

	private static final Logger log = Logger.getLogger(IosGameBuilder.class);
	/**
	 * Returns true only if every Haxe and hxcpp step for every architecture exited with 0. The
	 * project path is the parent of Xcode's working directory, and libraries go under its lib
	 * folder.
	 */
	private boolean buildNativeIosCode(Task task, String cwd, Map<String, String> buildEnv)
	{
		Path cwdPath = Path.of(cwd);
		Path projectPath = cwdPath.getParent();
		
		boolean debug = "Debug".equals(buildEnv.get("CONFIGURATION"));
		
		boolean simulator = "iphonesimulator".equals(buildEnv.get("PLATFORM_NAME"));
		
		String ARCHS = buildEnv.get("ARCHS");
		// "normal" is expanded to an explicit list, because each entry needs a suffix and flag
		// from the maps below.
		if("normal".equals(ARCHS))
			ARCHS = "armv6 armv7 i386";

		String BUILD_STYLE = debug ? "Debug" : "";
		String DEBUG = debug ? "-debug" : "";
		String HAXE_OS = simulator ? "iphonesim" : "iphoneos";
		String BUILD_TYPE = simulator ? "simulator" : "device";
		String EXTRA_DEFINES = simulator ? "-D simulator" : "";

		String SIMFLAG = simulator ? "-sim" : "";
		// Example: a debug simulator build gives CONFIG "Debug-iphonesim" and LIB_DEST
		// "-sim-debug/libApplicationMain.a"; a release device build gives "Release-iphoneos" and
		// "/libApplicationMain.a".
		String CONFIG = debug ? "Debug-" + HAXE_OS : "Release-" + HAXE_OS;
		String LIB_DEST = SIMFLAG + DEBUG + "/libApplicationMain.a";
		String LIB_MBEDTLS_DEST = SIMFLAG + DEBUG + "/libmbedtls_hxcpp.a";
		String libpath = StringUtils.appendIfMissing(projectPath.resolve("lib").toString(), "/");
		
		Map<String, String> suffixmap = Map.of("i386", "-x86", "x86_64", "-x86_64", "armv6", "-armv6", "armv7", "-armv7", "arm64", "-arm64");
		Map<String, String> flagmap = Map.of("i386", "-D HXCPP_X86", "x86_64", "-D HXCPP_X86_64", "armv6", "-D HXCPP_ARMV6", "armv7", "-D HXCPP_ARMV7", "arm64", "-D HXCPP_ARM64");
		
		// The builder's variables override Xcode's, except PATH, which is removed from the copy so
		// Xcode's PATH stays in effect.
		var normalBuildEnv = new HashMap<>(buildEnvironment);
		normalBuildEnv.remove("PATH");
		buildEnv.putAll(normalBuildEnv);

		boolean success = true;

		for (String arch : ARCHS.split(" "))
		{
			String SUFFIX = suffixmap.get(arch);
			String FLAGS = flagmap.get(arch);
			
			log.info("Haxe "+BUILD_TYPE+" build: " + CONFIG + SUFFIX);

			var haxeScanner = new HaxeCompilerScanner(game, cwdPath);
			// For arm64 in a release device build this runs "haxe Build.hxml -D HXCPP_ARM64 -cpp
			// build/Release-iphoneos-arm64".
			int exitCode = task.io.exeOnPath("haxe")
					.args("Build.hxml")
					.optionalArgs(!FLAGS.isEmpty(), FLAGS.split(" "))
					.optionalArgs(!EXTRA_DEFINES.isEmpty(), EXTRA_DEFINES.split(" "))
					.args("-cpp", "build/" + CONFIG + SUFFIX)
					.optionalArgs(debug, DEBUG)
					.workingDir(cwdPath)
					.environment(buildEnv)
					.processOutput(new SimpleScanner(haxeScanner))
					.runAndWait()
					.exitCode;

			if(exitCode != 0)
			{
				success = false;
			}

			scannerResults.addAll(haxeScanner.results());

			// success carries across architectures, so after any failure the hxcpp steps are
			// skipped for the remaining architectures, while Haxe still runs for each one.
			if(success)
			{
				var hxcppScanner = new HxcppCompilerScanner(task);

				// For arm64 in a debug simulator build, the destination is
				// lib/arm64-sim-debug/libApplicationMain.a under the project.
				exitCode = task.io.exeOnPath("haxelib")
						.withName("hxcpp")
						.args("run", "hxcpp", "Build.xml", "haxe", "-Ddestination=" + libpath + arch + LIB_DEST, "-options", "Options.txt", "-verbose")
						.optionalArgs(debug, DEBUG)
						.workingDir(cwd + "/build/" + CONFIG + SUFFIX)
						.environment(buildEnv)
						.processOutput(new SimpleScanner(hxcppScanner))
						.runAndWait()
						.exitCode;

				if(exitCode != 0)
				{
					success = false;
				}

				scannerResults.addAll(hxcppScanner.results());
			}

			if(success)
			{
				var hxcppScanner = new HxcppCompilerScanner(task);

				// The mbedtls library reuses the Options.txt that the Haxe step wrote into the
				// same output folder.
				exitCode = task.io.exeOnPath("haxelib")
						.withName("hxcpp")
						.args("run", "hxcpp", cwd + "/BuildHxcppMbedtls.xml", "-Ddestination=" + libpath + arch + LIB_MBEDTLS_DEST, "-options", cwd + "/build/" + CONFIG + SUFFIX + "/Options.txt", "-verbose")
						.optionalArgs(debug, DEBUG)
						.workingDir(cwd + "/build/" + CONFIG + SUFFIX)
						.environment(buildEnv)
						.processOutput(new SimpleScanner(hxcppScanner))
						.runAndWait()
						.exitCode;

				if(exitCode != 0)
				{
					success = false;
				}

				scannerResults.addAll(hxcppScanner.results());
			}
		}

		// This runs even when a step failed; only an IO error here fails the task.
		try
		{
			// update the modification time of Main.mm
			Files.setLastModifiedTime(projectPath.resolve("Classes/Main.mm"), FileTime.fromMillis(System.currentTimeMillis()));
		} catch (IOException e) {
			throw task.failWithError(e);
		}

		return success;
	}
	
	@Override
	protected String getBuildCommand()
	{
		// OpenFL only updates the project, and the xcodebuild run in runPostBuild does the
		// compiling.
		return "update";
	}

	@Override
	protected void addToBuildCommand(List<String> arr)
	{
		// Example: a simulator on arm64 with device id D adds "-arm64 -simulator --destination=D".
		for(String arch : getBuildArchitectures())
			arr.add("-" + arch);
		
		if(buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig)
			arr.add("-simulator");

		if (getDestination(true) instanceof String destination)
		{
			arr.add("--destination=" + destination);
		}
	}

	private List<String> getBuildArchitectures()
	{
		// Publishing and Xcode configs target arm64 alone on Xcode 14 or later, and arm64 plus
		// armv7 before that.
		if(buildConfig.publishing || buildConfig instanceof IOSPlatform.XCodeBuildConfig)
		{
			return XCode.getVersion().getMajor() >= 14 ? List.of("arm64") : List.of("arm64", "armv7");
		}

		if(buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig isb)
		{
			List<String> supportedArchs = isb.device.deviceType.getSupportedArchs();
			// arm64 is used only when both the simulator and this Callera build run on Apple
			// silicon. Otherwise x86_64 is preferred, then x86.
			String arch =
				supportedArchs.contains("arm64") && OS.isMacOSXAndCalleraAarch64() ? "arm64" :
				supportedArchs.contains("x86_64") ? "x86_64" :
				"x86";
			return List.of(arch);
		}
		else
		{
			// For device builds the first connected device's best architecture is chosen, in the
			// order arm64, armv7, armv6; with none connected, arm64 is assumed.
			var connectedDevices = ((IOSPlatform)platform).getDevices().getConnectedDevices().values();
			if (!connectedDevices.isEmpty())
			{
				IOSDevice device = connectedDevices.iterator().next();
				String arch = ArrayUtils.contains(device.type.architectures, "arm64") ? "arm64" :
					ArrayUtils.contains(device.type.architectures, "armv7") ? "armv7" :
					"armv6";

				return List.of(arch);
			}

			return List.of("arm64");
		}
	}

	@Override
	protected void addToEnvironment(Map<String, String> env)
	{
		XCode.setXCodePathInEnvironment(env);

		CocoapodsHelper.setEnvironment(env);
		if (!(buildConfig instanceof IOSPlatform.XCodeBuildConfig))
		{
			// The Xcode-side script finds the link through these two variables, so xcodeBuildIPC
			// must already be prepared.
			env.put("PARENT_REQ_FIFO", xcodeBuildIPC.getC2pFifoPath());
			env.put("PARENT_RESP_FIFO", xcodeBuildIPC.getP2cFifoPath());
		}
	}

	@Override
	protected void clearPreviousBuildExecutable()
	{
		// Xcode configs clear the temporary Xcode location instead of the usual executable.
		if (buildConfig instanceof IOSPlatform.XCodeBuildConfig)
		{
			FileHelper.delete(LocationProvider.DefaultLocations.getFile(Locations.TEMP_XCODE));
		}
		else
		{
			super.clearPreviousBuildExecutable();
		}
	}

	@Override
	protected void registerLogScanners(Map<String, Supplier<SubScanner>> map)
	{
		super.registerLogScanners(map);
		// Logs registered under "xcodebuild" are parsed with the iOS scanner, so code-signing
		// errors are recognised there too.
		map.put("xcodebuild", () -> new IosBuildScanner());
	}

	/**
	 * Non-static, so it can start runNativeBuild on the builder that created it.
	 */
	private class IosBuildScanner extends XcodebuildScanner
	{

		@Override
		public StackScanner.ParseResult handleLine(Logger logger, String str, TaskStateHandle state)
		{
			// Wrapping base XcodeBuildScanner so we can add iOS-specific error handling
			var result = super.handleLine(logger, str, state);

			// Any line mentioning a code-signing failure adds a notification showing the raw line
			// and opens the mobile help; the base result is still returned.
			if (str.contains("Code Sign error") 
			|| str.contains("codesign failed with error") 
			|| str.contains("codesign returned 1"))
			{
				addCustomError(notif -> 
				{
					notif.showErrorWithTextArea(
						lang.get("build.hx.error.sign"),
						lang.get("build.hx.error.sign.i"), 
						str);
					
					SWApp.showMobileHelp();
				});
			}

			return result;
		}

		@Override
		protected StackScanner.ParseResult parseScriptInvocation(String task, String str, Predicate<String> state)
		{
			// start the native build once the "Build Haxe" script's shell command shows up
			if (task.equals("Build Haxe") && str.startsWith("    /bin/sh -c"))
			{
				// The sub-task blocks in runNativeBuild, waiting up to 2000 ms for the script on
				// the other end of the link.
				Task.currentTask().runSubTask("Native Build", IosGameBuilder.this::runNativeBuild);
			}

			return null;
		}
	}

	@Override
	protected OpenFLBuildRecord createBuildRecord()
	{
		// The cast assumes the parent creates an IOSBuildRecord for this platform.
		var br = (IOSBuildRecord)super.createBuildRecord();
		br.setBuiltArchitectures(new ArrayList<>(getBuildArchitectures()));
		br.setMinSdk(game.iosTargetSDK);
		br.setTargetSdk(game.iosRootSDK);
		br.setSimulator(buildConfig instanceof IOSPlatform.IOSSimulatorBuildConfig);

		// The archive goes to Archives/<name for now>/<game>.xcarchive under the export folder,
		// and runPostBuild passes that path to xcodebuild when publishing.
		if (buildConfig.publishing && !(buildConfig instanceof IOSPlatform.XCodeBuildConfig))
		{
			br.setArchivePath(OpenFL.getExportFolder(game, buildConfig)
					+ "/Archives/"
					+ Locations.getFilenameForNow()
					+ "/" + game.getName()+".xcarchive");
		}

		return br;
	}
}
