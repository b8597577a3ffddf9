package callera.core.api.tasks;

import java.util.concurrent.Executor;

/**
 * The handle of work that ended without running as a task, such as work found not needed.
 */
public class CompletedTaskHandle implements TaskHandle
{
	private final String name;
	private final TaskResult result;

	public CompletedTaskHandle(String name, TaskResult result)
	{
		this.name = name;
		this.result = result;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public TaskResult waitForResult()
	{
		return result;
	}

	@Override
	public TaskHandle onCompletion(Executor executor, Runnable callback)
	{
		executor.execute(callback);
		return this;
	}
}
