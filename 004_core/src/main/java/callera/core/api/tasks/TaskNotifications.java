package callera.core.api.tasks;

import callera.core.io.FileHelper;

/**
 * Messages a task shows the user, through the GUI or the console.
 */
public interface TaskNotifications
{
	void showInfo(String msg, String smallMsg);

	void showWarning(String msg, String smallMsg);

	void showError(String msg, String smallMsg);

	void showError(String title, String msg, String smallMsg);

	void showErrorWithTextArea(String msg, String smallMsg, String text);

	/**
	 * Tells that a file was exported; where the user can, the file is then revealed as the
	 * action says. Here it is only told.
	 */
	default void showExportSuccess(String fileLocation, FileHelper.RevealAction revealAction, String message)
	{
		showInfo(message, fileLocation);
	}
}
