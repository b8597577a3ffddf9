package callera.core.api.tasks;

/**
 * Measures how long a step of a task took, from its making.
 */
public class TaskTimer
{
	private final long start = System.nanoTime();

	/**
	 * "WHAT took N ms".
	 */
	public String getMessage(String what)
	{
		return what + " took " + (System.nanoTime() - start) / 1_000_000 + " ms";
	}
}
