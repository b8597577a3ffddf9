package callera.sw.core.gamesession.log;

/**
 * Turns the times a game gives in its log (milliseconds since it started, as text) into times on
 * this machine's clock, by pairing one of them with the moment it was logged.
 */
public class TimestampNormalizer
{
	private long offset;
	private boolean synced;

	/**
	 * Pairs the game's time with the moment on this machine's clock (or the device's) it was
	 * logged at.
	 */
	public synchronized void setFirstTimeStamp(long millis, String gameTime)
	{
		offset = millis - parse(gameTime);
		synced = true;
	}

	/**
	 * @return the moment of the game's time; with nothing paired yet, the time is paired with now
	 */
	public synchronized long normalize(String gameTime)
	{
		long time = parse(gameTime);
		if (!synced)
			setFirstTimeStamp(System.currentTimeMillis(), gameTime);
		return offset + time;
	}

	private static long parse(String gameTime)
	{
		try
		{
			return Math.round(Double.parseDouble(gameTime.trim()));
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}
}
