package callera.core.util.git;

import org.eclipse.jgit.lib.ProgressMonitor;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskState;

/**
 * Shows the progress of a git operation as the state of the task running it, and stops the
 * operation when the task is canceled.
 */
public class GitTaskProgressMonitor implements ProgressMonitor
{
	private final Task task;
	private String title = "";
	private int total;
	private int done;

	public GitTaskProgressMonitor(Task task)
	{
		this.task = task;
	}

	@Override
	public void start(int totalTasks)
	{
		// Each step is shown on its own as it begins; the number of steps is not shown.
	}

	@Override
	public void beginTask(String title, int totalWork)
	{
		this.title = title;
		this.total = totalWork;
		this.done = 0;
		show();
	}

	@Override
	public void update(int completed)
	{
		done += completed;
		show();
	}

	private void show()
	{
		if(total == UNKNOWN)
		{
			task.setTaskState(title);
		}
		else
		{
			task.setTaskState(new TaskState.DiscreteProgressState(done, total, title));
		}
	}

	@Override
	public void endTask()
	{
		// The next step's beginTask replaces the state.
	}

	@Override
	public boolean isCancelled()
	{
		try
		{
			task.returnIfCanceled();
			return false;
		}
		catch(Task.CanceledException e)
		{
			return true;
		}
	}

	@Override
	public void showDuration(boolean enabled)
	{
		// Durations are not shown in task states.
	}
}
