package callera.core.api.tasks;

/**
 * What a task is doing at the moment, as shown to the user.
 */
public interface TaskState
{
	TaskState IDLE = new IdleState();

	record IdleState() implements TaskState
	{
	}

	/**
	 * Work of unknown length, shown with its title.
	 */
	record SpinnerState(String title) implements TaskState
	{
	}

	/**
	 * Work measured in units, such as bytes, with an estimate of the time left. The task updates it
	 * in place while it works.
	 */
	final class TimedProgressState implements TaskState
	{
		private volatile long current;
		private volatile long total;
		private volatile long msRemaining;

		public void setCurrent(long current)
		{
			this.current = current;
		}

		public void setTotal(long total)
		{
			this.total = total;
		}

		public void setMsRemaining(long msRemaining)
		{
			this.msRemaining = msRemaining;
		}
	}
}
