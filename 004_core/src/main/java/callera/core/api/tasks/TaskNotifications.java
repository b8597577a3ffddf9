package callera.core.api.tasks;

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
}
