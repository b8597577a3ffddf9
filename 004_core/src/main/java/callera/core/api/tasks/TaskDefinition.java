package callera.core.api.tasks;

/**
 * Work to run as a task, with its name.
 */
public abstract class TaskDefinition
{
	private final String name;

	protected TaskDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public abstract void runTask(Task task);

	/**
	 * Starts the work as a task of the task manager.
	 */
	public TaskHandle begin(TaskRunOption... options)
	{
		return TaskManager.runTask(this, options);
	}
}
