package callera.sw.core.gamesession;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import callera.core.platform.BuildRecord;
import callera.sw.core.gamesession.controller.GCIClient;
import callera.sw.core.gamesession.log.CalleraLogEvent;
import callera.sw.core.gamesession.log.LogProcessors;
import callera.sw.core.gamesession.log.LogSession;
import callera.sw.core.lib.game.Game;

/**
 * One run of a built game, from its launch (or its first connection to the game interface
 * server) to its end. Its jobs, such as log relays, run on its executor and are stopped when the
 * session ends; what the game logs goes to its log session.
 */
public class GameSession
{
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final int id = nextId.getAndIncrement();
	private final Game game;
	private final BuildRecord buildRecord;
	private final LogSession logSession;

	public final ExecutorService executorService = Executors.newCachedThreadPool(Thread.ofPlatform().daemon().name("Game Session " + id + " ", 0).factory());

	public GameSession(Game game, BuildRecord buildRecord)
	{
		this.game = game;
		this.buildRecord = buildRecord;
		this.logSession = new LogSession(game);
	}

	public int getId()
	{
		return id;
	}

	public BuildRecord getBuildRecord()
	{
		return buildRecord;
	}

	public LogSession getLogSession()
	{
		return logSession;
	}

	/**
	 * Joins the game's connection to this session: the lines of the "Log" packets the game sends
	 * (when run with logging through the game controller) go to the log session.
	 */
	public void setGciClient(GCIClient client)
	{
		var processor = new LogProcessors.MultilineLineBufferedLogProcessor(List.of(
			new CalleraLogEvent.CalleraLogEventBuffer(game, logSession.timestampNormalizer),
			new LogProcessors.StdOutLogEventBuffer()));
		client.getMessageListeners().add(packet ->
		{
			if ("Log".equals(packet.header.get("Content-Type")))
			{
				for (String line : packet.getText().split("\\r?\\n"))
					processor.addLine(logSession, line);
			}
		});
	}

	/**
	 * Stops the session's jobs and closes its log session.
	 */
	void end()
	{
		executorService.shutdownNow();
		logSession.close();
	}

	@Override
	public String toString()
	{
		return "Game session " + id + " (" + game.getName() + ")";
	}
}
