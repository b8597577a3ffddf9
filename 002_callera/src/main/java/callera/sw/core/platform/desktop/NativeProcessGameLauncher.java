/*
 * Launches a built desktop game as a native process tied to a game session. runTask resolves the
 * build's binary, unwrapping a Mac .app bundle, and fails when it is missing. It then creates the
 * session and puts the session id into the launch parameters. Finally it starts the process
 * asynchronously with its output fed line by line into the session log, and hands the process to
 * the session. asLaunchVars turns the parameters into the program's arguments.
 */
package callera.sw.core.platform.desktop;

import java.io.File;
import java.util.List;
import java.util.Map;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.platform.config.LaunchConfig;
import callera.core.util.ProcessHelper;
import callera.sw.core.gamesession.GameSessionManager;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.gamesession.log.CalleraLogEvent;
import callera.sw.core.gamesession.log.LogProcessors;
import callera.sw.core.gamesession.log.LogSession;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.openfl.OpenFLBuildRecord;

/**
 * Runs a built game as a program of this machine, in its folder, with the launch parameters as
 * its arguments; what it prints goes to the session's log.
 */
public class NativeProcessGameLauncher extends TaskDefinition
{
	private final Game game;
	private final OpenFLBuildRecord buildRecord;
	private final LaunchConfig launchConfig;

	public NativeProcessGameLauncher(Game game, OpenFLBuildRecord buildRecord, LaunchConfig launchConfig)
	{
		super("Launch " + game.getName());
		this.game = game;
		this.buildRecord = buildRecord;
		this.launchConfig = launchConfig;
	}

	/**
	 * The parameters as the game reads its arguments: "name=value", in the map's order.
	 */
	public static String[] asLaunchVars(Map<String, String> launchVars)
	{
		// A null map gives no arguments rather than failing.
		if(launchVars == null)
		{
			return new String[0];
		}

		// Each entry becomes one element with no quoting, so {"level": "3"} gives "level=3".
		return launchVars.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).toArray(String[]::new);
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState("Launching game");

		File program = new File(buildRecord.getBinFilePath());

		// A Mac program is the binary inside its bundle.
		if(program.getName().endsWith(".app"))
		{
			// "Game.app" becomes "Game.app/Contents/MacOS/Game"; the substring drops the four
			// characters of ".app".
			program = new File(program, "Contents/MacOS/" + program.getName().substring(0, program.getName().length() - 4));
		}

		if(!program.exists())
		{
			throw task.failWithError("The built game is missing", "Build the game again. Expected: " + program);
		}

		var gameSession = new NativeProcessGameSession(game, buildRecord);
		// Runs before the parameters are turned into arguments below, so whatever it sets among
		// them reaches the game.
		GameSessionManager.setGameSessionIdParameter(gameSession, launchConfig.getLaunchParameters());

		LogSession logSession = gameSession.getLogSession();
		var logProcessor = new LogProcessors.MultilineLineBufferedLogProcessor(List.of(
			new CalleraLogEvent.CalleraLogEventBuffer(game, logSession.timestampNormalizer),
			new LogProcessors.StdOutLogEventBuffer()
		));

		ProcessHelper.CommandRunner runner = task.io.command(program.getAbsolutePath())
			.args(asLaunchVars(launchConfig.getLaunchParameters()))
			.workingDir(program.getParentFile())
			.processOutput(line -> logProcessor.addLine(logSession, line))
			.asyncExecutor(gameSession.lifetimeExecutor())
			.runAsync();

		// runAsync returns while the game is still running; the session is given the running
		// process only after it has started.
		gameSession.setNativeProcess(runner.getProcess());
	}
}
