/*
 * Delivers task notifications as log4j messages rather than dialogs. Information goes to info
 * level, warnings to warn and errors to error, each built by joining the title, message and small
 * message with single spaces.
 */
package callera.cli;

import org.apache.log4j.Logger;

import callera.core.api.tasks.TaskNotifications;

public class CliTaskNotificationHelper implements TaskNotifications
{
	private static final Logger log = Logger.getLogger(CliTaskNotificationHelper.class);
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public void showInfo(String msg, String smallMsg)
	{
		// A null smallMsg appears as the word null, since string concatenation does not skip it.
		log.info(msg + " " + smallMsg);
	}

	//--------------------------------------------------------------------------------------------//

	public void showInfo(String title, String msg, String smallMsg)
	{
		log.info(title + " " + msg + " " + smallMsg);
	}

	//--------------------------------------------------------------------------------------------//
	
	@Override public void showWarning(String msg, String smallMsg)
	{
		log.warn(msg + " " + smallMsg);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public void showError(String msg, String smallMsg)
	{
		log.error(msg + " " + smallMsg);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public void showError(String title, String msg, String smallMsg)
	{
		log.error(title + " " + msg + " " + smallMsg);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	public void showError(String msg, String smallMsg, boolean showLogs)
	{
		// The showLogs flag does not change the output; the entry is the same as from the
		// two-argument showError.
		log.error(msg + " " + smallMsg);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public void showErrorWithTextArea(String msg, String smallMsg, String text)
	{
		// The extra text goes on its own line after the joined messages, so multi-line text such
		// as a stack dump stays readable in the log.
		log.error(msg + " " + smallMsg + "\n" + text);
	}
}
