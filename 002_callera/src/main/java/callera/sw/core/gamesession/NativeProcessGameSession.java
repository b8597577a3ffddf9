package callera.sw.core.gamesession;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callera.core.platform.BuildRecord;
import callera.sw.core.lib.game.Game;

/**
 * The session of a game running as a process of this machine (or of a tool that runs it and
 * passes its output on): the session ends when the process ends, and ending the session ends the
 * process.
 */
public class NativeProcessGameSession extends GameSession
{
	private final ExecutorService lifetimeExecutor = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().name("Game Process " + getId() + " ", 0).factory());
	private Process process;

	public NativeProcessGameSession(Game game, BuildRecord buildRecord)
	{
		super(game, buildRecord);
	}

	/**
	 * Runs jobs that last as long as the process, such as reading its output up to its end; they
	 * are not interrupted when the session ends.
	 */
	public Executor lifetimeExecutor()
	{
		return lifetimeExecutor;
	}

	/**
	 * The session is live from now until the process ends.
	 */
	public void setNativeProcess(Process process)
	{
		this.process = process;
		GameSessionManager.startedSession(this);
		process.onExit().thenRun(() -> GameSessionManager.endedSession(this));
	}

	@Override
	void end()
	{
		super.end();
		lifetimeExecutor.shutdown();
		if (process != null && process.isAlive())
		{
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}
}
