package callera.sw.core.gamesession.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import callera.sw.core.lib.game.Game;

/**
 * The log of one run of a game. Each event goes to the log (and so to the log viewer) under a
 * logger named after its source, at its own level and time; which events come here is decided by
 * the relays' filters, not by the log's level.
 */
public class LogSession
{
	public final TimestampNormalizer timestampNormalizer = new TimestampNormalizer();

	private final Game game;
	private volatile boolean closed;

	public LogSession(Game game)
	{
		this.game = game;
	}

	public Game getGame()
	{
		return game;
	}

	public void addEvent(LogEvent event)
	{
		Logger logger = Logger.getLogger(event.getSource());
		logger.callAppenders(new LoggingEvent(LogSession.class.getName(), logger, event.getTimeStamp(), event.getLevel(), event.getMessage(), null));
	}

	/**
	 * Whether the game's run has ended.
	 */
	public boolean isClosed()
	{
		return closed;
	}

	public void close()
	{
		closed = true;
	}
}
