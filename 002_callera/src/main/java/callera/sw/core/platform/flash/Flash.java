package callera.sw.core.platform.flash;

import java.io.File;
import java.util.List;

import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.tasks.Task;
import callera.core.util.OS;
import callera.core.util.ProcessHelper;
import callera.sw.core.gamesession.NativeProcessGameSession;
import callera.sw.core.gamesession.log.CalleraLogEvent;
import callera.sw.core.gamesession.log.LogProcessors;
import callera.sw.core.gamesession.log.LogSession;

/**
 * The Flash Player, the component "runtimes/flashplayer": the player's program (its .app on
 * Mac).
 */
public final class Flash
{
	private Flash()
	{
	}

	public static final String PLAYER = "runtimes/flashplayer";

	/**
	 * Plays the SWF in the Flash Player, in the running task, which fails when the player cannot
	 * be installed. With a game session, the player's run is the session's, and what it prints
	 * goes to the session's log.
	 */
	public static void runSWF(String swfPath, NativeProcessGameSession gameSession)
	{
		Task task = Task.currentTask();
		DefaultComponents.requestComponents(task, PLAYER);
		String player = ExternalAppPaths.getPath(PLAYER);

		// "open -W" waits for the app, so the run lasts as long as the player.
		var cmd = OS.isMacOSX() && player.endsWith(".app")
			? task.io.commandLine("open", "-W", "-a", player, swfPath)
			: task.io.commandLine(player, swfPath);

		cmd.workingDir(new File(swfPath).getParentFile());

		if(gameSession == null)
		{
			cmd.runAsync();
			return;
		}

		LogSession logSession = gameSession.getLogSession();
		var logProcessor = new LogProcessors.MultilineLineBufferedLogProcessor(List.of(
			new CalleraLogEvent.CalleraLogEventBuffer(logSession.getGame(), logSession.timestampNormalizer),
			new LogProcessors.StdOutLogEventBuffer()
		));

		ProcessHelper.CommandRunner runner = cmd
			.processOutput(line -> logProcessor.addLine(logSession, line))
			.asyncExecutor(gameSession.lifetimeExecutor())
			.runAsync();

		gameSession.setNativeProcess(runner.getProcess());
	}
}
