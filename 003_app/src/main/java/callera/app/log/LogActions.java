package callera.app.log;

import javax.swing.AbstractAction;

import callera.app.actions.SAction;

/**
 * Actions on the logs, for buttons beside error messages.
 */
public final class LogActions
{
	private LogActions()
	{
	}

	/**
	 * A new action that packs the logs for sending (LogTasks.generateLogs).
	 */
	public static AbstractAction generateLogs()
	{
		return new SAction("menu.file.logs.generate").withListener(e -> LogTasks.generateLogs());
	}
}
