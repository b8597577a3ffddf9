package callera.core.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class LogHelper
{
	private LogHelper()
	{
	}

	/**
	 * Logs through the given logger, but with the location of whoever called the class that made
	 * this logger, so a helper's messages name the site that used the helper.
	 */
	public static class CallerLogger extends Logger
	{
		private final Logger logger;
		private final String helperClass;

		public CallerLogger(Logger logger)
		{
			super(logger.getName());
			this.repository = logger.getLoggerRepository();
			this.parent = logger;
			this.logger = logger;
			this.helperClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
		}

		@Override
		public void debug(Object message)
		{
			logger.log(helperClass, Level.DEBUG, message, null);
		}

		@Override
		public void warn(Object message)
		{
			logger.log(helperClass, Level.WARN, message, null);
		}

		@Override
		public void error(Object message)
		{
			logger.log(helperClass, Level.ERROR, message, null);
		}
	}
}
