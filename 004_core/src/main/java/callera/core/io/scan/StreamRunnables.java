/*
 * Shared stream handlers; the one here logs each printed line at DEBUG instead of INFO.
 */
package callera.core.io.scan;

import org.apache.log4j.Level;

public final class StreamRunnables
{
	private StreamRunnables()
	{
	}

	/**
	 * Logs every line at debug level.
	 */
	public static final DefaultStreamRunnable PRINT_DEBUG_STREAM = new DefaultStreamRunnable()
	{
		@Override
		public Level parse(String output)
		{
			return Level.DEBUG;
		}
	};
}
