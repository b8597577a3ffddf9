package callera.cli;

import org.apache.log4j.Logger;

/**
 * A class to handle messages regarding uncaught exceptions.
 */
public final class CliUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
{
	/**
	 * The root logger is used so the report follows the top-level log configuration rather than a
	 * per-class logger.
	 */
	private static final Logger log = Logger.getRootLogger();
	
	//================================================================================================//
	// PUBLIC METHODS
	
	/**
	 * Registers this class as the uncaught exception handler.
	 */
	public void registerExceptionHandler()
	{
		// register as the default exception handler
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	//------------------------------------------------------------------------------------------------//
	// UNCAUGHTEXCEPTIONHANDLER METHODS
	
	/**
	 * Prints the log for an uncaught exception.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		logError(t, e);
	}
	
	//================================================================================================//
	// PRIVATE METHODS
	
	/**
	 * Logs the error.
	 */
	private static void logError(Thread t, Throwable e)
	{
		// Passing e as well as its message makes log4j print the stack trace; getMessage may be
		// null, which then shows as "null".
		log.error("Unexpected problem on thread " + t.getName() + ": " + e.getMessage(), e);
	}
}
