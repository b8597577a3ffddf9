package callera.core.api.tasks;

/**
 * How a task is run.
 */
public enum TaskRunOption
{
	/**
	 * The task runs without holding up the user, so it is not shown as blocking work.
	 */
	RUN_IN_BACKGROUND,
}
