package callera.sw.core.platform.openfl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import callera.core.api.fs.LocationProvider;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskNotifications;
import callera.core.io.FileHelper;
import callera.core.io.scan.SimpleScanner;
import callera.core.io.scan.StackScanner;
import callera.core.io.scan.SubScanner;
import callera.core.platform.GameBuilder;
import callera.core.platform.Platform;
import callera.core.platform.config.BuildConfig;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.VisualStudio;
import callera.sw.core.platform.haxe.Haxe;
import callera.sw.core.platform.haxe.HaxeCompilerScanner;
import callera.sw.core.platform.hxcpp.HxcppCompilerScanner;

/**
 * Builds a game with OpenFL: writes its project (GameAssets), makes the Haxe toolchain ready,
 * runs "haxelib run openfl" with the build command in the project folder, reads what the tools
 * print with a scanner per tool, and fails with the errors found, or records the build in its
 * folder. Platforms change the steps through the protected methods.
 */
public class OpenFLGameBuilder extends GameBuilder
{
	protected final Game game;
	protected final BuildConfig buildConfig;
	protected final Platform platform;
	protected OpenFLBuildRecord buildRecord;

	/**
	 * The errors the scanners found, shown when the build fails.
	 */
	protected final List<Consumer<TaskNotifications>> scannerResults = new ArrayList<>();

	/**
	 * The environment the tools run with, set once the toolchain is ready.
	 */
	protected Map<String, String> buildEnvironment;

	private final LocationProvider projectLocations;
	private Task task;

	public OpenFLGameBuilder(Game game, BuildConfig buildConfig)
	{
		super("Build " + game.getName() + " for " + buildConfig.platform.getName());
		this.game = game;
		this.buildConfig = buildConfig;
		this.platform = buildConfig.platform;
		this.projectLocations = OpenFL.getProjectLocations(game);
	}

	@Override
	public OpenFLBuildRecord getBuildRecord()
	{
		return buildRecord;
	}

	public LocationProvider getProjectLocations()
	{
		return projectLocations;
	}

	/**
	 * Tells the user which step the build is at.
	 */
	public void setMessage(String message)
	{
		task.setTaskState(message);
	}

	@Override
	public void runTask(Task task)
	{
		this.task = task;

		checkBuildRequirements(task);

		buildRecord = createBuildRecord();
		clearPreviousBuildExecutable();

		new GameAssets(game, this, buildConfig, platform).write(task);

		setMessage("Preparing the toolchain");
		Haxe.HaxeEnvironment haxeEnv = game.getHaxeEnvironment();
		haxeEnv.setupIfNeeded(task);
		Lime.prepareForBuilding(task, haxeEnv, buildConfig);

		buildEnvironment = new HashMap<>(haxeEnv.getEnvironment());
		addToEnvironment(buildEnvironment);

		List<String> args = new ArrayList<>(List.of("run", "openfl", getBuildCommand(), "project.xml", platform.getBuildString(), "-verbose"));
		if(buildConfig.debug)
		{
			args.add("-debug");
		}
		if(buildConfig.publishing)
		{
			args.add("-final");
		}
		addToBuildCommand(args);

		Map<String, Supplier<SubScanner>> scanners = new HashMap<>();
		registerLogScanners(scanners);
		StackScanner scanner = new StackScanner(new LimeToolsScanner(), scanners);

		setMessage("Building");
		// The command is looked up on the search path of the toolchain's environment.
		ProcessHelper.CommandResult result = task.io.buildCommand()
			.environment(buildEnvironment)
			.exeOnPath("haxelib")
			.withName("openfl")
			.args(args)
			.workingDir(projectLocations.getFile(OpenFL.PROJECT))
			.processOutput(new SimpleScanner(scanner))
			.runAndWait();

		scannerResults.addAll(scanner.results());

		runPostBuild(result);
		report(result);

		try
		{
			buildRecord.writeToFile(game.files.getBuildRecord(buildRecord.getBuildPath()));
		}
		catch(IOException e)
		{
			throw task.failWithError(e);
		}
	}

	/**
	 * Fails the task when something the build needs is missing. A Windows program needs Visual
	 * Studio's C++ tools.
	 */
	protected void checkBuildRequirements(Task task)
	{
		if(platform.isWindows() && OS.isWindows())
		{
			VisualStudio.checkVisualStudio(task);
		}
	}

	/**
	 * A new record of this build, as the platform makes it, filled in.
	 */
	protected OpenFLBuildRecord createBuildRecord()
	{
		OpenFLBuildRecord record = (OpenFLBuildRecord) platform.createBuildRecord();
		record.setPlatform(platform);
		record.setBuildPath(OpenFL.getExportFolder(game, buildConfig));
		record.setBuildTime(System.currentTimeMillis());
		record.setDebug(buildConfig.debug);
		record.setPublishing(buildConfig.publishing);
		record.setBinFilePath(OpenFL.getExportBinaryPath(game, buildConfig));
		return record;
	}

	/**
	 * Deletes what the last build made, so that a failed build leaves nothing old to run.
	 */
	protected void clearPreviousBuildExecutable()
	{
		FileHelper.delete(new File(OpenFL.getExportBinaryPath(game, buildConfig)));
	}

	/**
	 * The OpenFL command: "build" compiles and packages the game.
	 */
	protected String getBuildCommand()
	{
		return "build";
	}

	/**
	 * Adds the platform's own arguments to the OpenFL command; none here.
	 */
	protected void addToBuildCommand(List<String> arr)
	{
	}

	/**
	 * Adds the platform's own variables: Visual Studio's for a Windows program.
	 */
	protected void addToEnvironment(Map<String, String> env)
	{
		if(platform.isWindows() && OS.isWindows())
		{
			VisualStudio.addToEnvironment(env);
		}
	}

	/**
	 * The scanners of the tools OpenFL runs, by the name LimeToolsScanner gives them.
	 */
	protected void registerLogScanners(Map<String, Supplier<SubScanner>> map)
	{
		map.put("haxe", () -> new HaxeCompilerScanner(game, projectLocations.getFile(OpenFL.PROJECT).toPath()));
		map.put("hxcpp", () -> new HxcppCompilerScanner(task));
	}

	/**
	 * Runs after OpenFL has ended, with its result; nothing here.
	 */
	protected void runPostBuild(ProcessHelper.CommandResult result)
	{
	}

	/**
	 * Fails the task when the tool failed or the scanners found errors, showing what they found.
	 */
	protected void report(ProcessHelper.CommandResult result)
	{
		if(result.exitCode == 0 && scannerResults.isEmpty())
		{
			return;
		}

		if(scannerResults.isEmpty())
		{
			throw task.failWithError("Build Failed", "The build tools stopped with exit code " + result.exitCode + ". See the log for details.");
		}

		List<Consumer<TaskNotifications>> errors = List.copyOf(scannerResults);
		throw task.failWithNotification(() -> errors.forEach(error -> error.accept(task.notif)));
	}
}
