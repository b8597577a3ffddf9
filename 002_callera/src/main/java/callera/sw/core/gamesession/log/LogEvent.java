package callera.sw.core.gamesession.log;

import org.apache.log4j.Level;

/**
 * One entry of what a running game logged: when (on this machine's clock where known), how
 * important, from where (shown as the logger's name), and what.
 */
public class LogEvent
{
	private final long timeStamp;
	private final Level level;
	private final String source;
	private final String message;

	public LogEvent(long timeStamp, Level level, String source, String message)
	{
		this.timeStamp = timeStamp;
		this.level = level;
		this.source = source;
		this.message = message;
	}

	/**
	 * In milliseconds since 1970.
	 */
	public long getTimeStamp()
	{
		return timeStamp;
	}

	public Level getLevel()
	{
		return level;
	}

	public String getSource()
	{
		return source;
	}

	public String getMessage()
	{
		return message;
	}
}
