package callera.core.api.tasks;

/**
 * Makes tasks for tests outside this package, whose constructor is package-private.
 */
public final class TestTasks
{
	private TestTasks()
	{
	}

	public static Task newTask(String name)
	{
		return new Task(name, null);
	}
}
