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
		public String getMessage()
		{
			return title;
		}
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

		public long getCurrent()
		{
			return current;
		}

		public long getTotal()
		{
			return total;
		}

		public long getMsRemaining()
		{
			return msRemaining;
		}

		/**
		 * From 0 to 1; 0 while the total is unknown.
		 */
		public float getPercentComplete()
		{
			return total <= 0 ? 0 : (float) current / total;
		}
	}

	/**
	 * Work made of a counted number of steps, each with a label. The task updates it in place
	 * while it works.
	 */
	final class DiscreteProgressState implements TaskState
	{
		private volatile int currentCount;
		private volatile int totalCount;
		private volatile String currentLabel;

		/**
		 * No step counted yet, under the given label.
		 */
		public DiscreteProgressState(String currentLabel)
		{
			this(0, 0, currentLabel);
		}

		public DiscreteProgressState(int currentCount, int totalCount, String currentLabel)
		{
			setProgress(currentCount, totalCount, currentLabel);
		}

		public synchronized void setProgress(int currentCount, int totalCount, String currentLabel)
		{
			this.currentCount = currentCount;
			this.totalCount = totalCount;
			this.currentLabel = currentLabel;
		}

		public int getCurrentCount()
		{
			return currentCount;
		}

		public int getTotalCount()
		{
			return totalCount;
		}

		public String getCurrentLabel()
		{
			return currentLabel;
		}

		public float getPercentComplete()
		{
			int total = totalCount;
			return total <= 0 ? 0 : (float) currentCount / total;
		}
	}

	/**
	 * Work whose part done is known as a fraction from 0 to 1, with a label of the current step.
	 */
	record PercentProgressState(float percentComplete, String currentLabel) implements TaskState
	{
		public float getPercentComplete()
		{
			return percentComplete;
		}

		public String getCurrentLabel()
		{
			return currentLabel;
		}
	}
}
