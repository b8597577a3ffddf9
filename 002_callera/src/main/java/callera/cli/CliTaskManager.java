/*
 * Sets up the task manager for console use by plugging in log-based notifications and console
 * prompts.
 */
package callera.cli;

import callera.core.api.tasks.TaskManager;

public class CliTaskManager extends TaskManager
{
	private static CliTaskManager instance;
	
	public CliTaskManager()
	{
		super();
		// get returns the most recently constructed manager, or null before the first one is
		// built.
		CliTaskManager.instance = this;
		
		this.notif = new CliTaskNotificationHelper();
		this.prompt = new CliTaskPromptHelper();
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Deprecated
	public static TaskManager get()
	{
		return instance;
	}
}
