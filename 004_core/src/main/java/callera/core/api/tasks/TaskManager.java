package callera.core.api.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.log4j.Logger;

import callera.core.SWC;

/**
 * Runs tasks, each on a thread of its own, and keeps the tree of running tasks that a progress
 * display shows. The manager in use is the one set in SWC; a subclass gives the notifications and
 * prompts of its front end (GUI or console).
 */
public class TaskManager
{
	private static final Logger log = Logger.getLogger(TaskManager.class);

	/**
	 * A task as the progress display shows it. A finished task has no state, only a result.
	 */
	public interface TaskDisplayNode
	{
		String label();

		TaskState state();

		TaskResult result();

		TaskDisplayNode[] children();

		boolean cancellable();

		boolean cancelPending();

		void requestCancellation();
	}

	/**
	 * A node added under, or removed from, a parent; the parent is null for a top-level task.
	 */
	public record TaskDisplayEvent(TaskDisplayNode parent, TaskDisplayNode child) {}

	public interface TaskDisplayGraphListener
	{
		void taskDisplayNodeAdded(TaskDisplayEvent e);

		void taskDisplayNodeRemoved(TaskDisplayEvent e);
	}

	/**
	 * Held while the tree of tasks changes, and by a display while it reads the tree and starts
	 * listening.
	 */
	public final Object taskGraphLock = new Object();

	protected TaskNotifications notif;
	protected TaskPrompts prompt;

	private final List<TaskDisplayNode> running = new ArrayList<>();
	private final List<TaskDisplayGraphListener> listeners = new CopyOnWriteArrayList<>();

	private static TaskManager get()
	{
		TaskManager m = SWC.get(TaskManager.class);
		if(m == null)
		{
			throw new IllegalStateException("No TaskManager set in SWC");
		}
		return m;
	}

	public static TaskHandle runTask(TaskDefinition definition, TaskRunOption... options)
	{
		return get().run(definition.getName(), definition::runTask, definition);
	}

	public static TaskHandle runTask(String name, Task.Body body, TaskRunOption... options)
	{
		return get().run(name, body, null);
	}

	/**
	 * Runs the task and waits for its end.
	 */
	public static TaskResult await(TaskDefinition definition)
	{
		return runTask(definition).waitForResult();
	}

	public static TaskResult await(String name, Task.Body body)
	{
		return runTask(name, body).waitForResult();
	}

	public void addDisplayGraphListener(TaskDisplayGraphListener l)
	{
		listeners.add(l);
	}

	public void removeDisplayGraphListener(TaskDisplayGraphListener l)
	{
		listeners.remove(l);
	}

	/**
	 * The running top-level tasks; read it while holding taskGraphLock.
	 */
	public List<TaskDisplayNode> getDisplayNodes()
	{
		synchronized(taskGraphLock)
		{
			return new ArrayList<>(running);
		}
	}

	TaskHandle run(String name, Task.Body body)
	{
		return run(name, body, null);
	}

	private TaskHandle run(String name, Task.Body body, TaskDefinition definition)
	{
		RunningTask rt = new RunningTask(new Task(name, prompt, notif), body, definition);
		synchronized(taskGraphLock)
		{
			running.add(rt);
			for(TaskDisplayGraphListener l : listeners)
			{
				l.taskDisplayNodeAdded(new TaskDisplayEvent(null, rt));
			}
		}
		Thread.ofPlatform().name("task-" + name).start(rt::run);
		return rt;
	}

	/**
	 * Whether a task made from a definition that passes the test is running.
	 */
	public boolean hasRunningTask(Predicate<TaskDefinition> test)
	{
		synchronized(taskGraphLock)
		{
			for(TaskDisplayNode n : running)
			{
				if(n instanceof RunningTask rt && rt.definition != null && test.test(rt.definition))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Runs then once no task made from a definition of the class is running: at once, on this
	 * thread, when none is; else on the event thread when they have all ended, after a task of the
	 * given title has waited for them. Canceling that task skips then.
	 */
	public void waitForTask(Class<? extends TaskDefinition> taskClass, String title, Runnable then)
	{
		List<RunningTask> waitFor = new ArrayList<>();
		synchronized(taskGraphLock)
		{
			for(TaskDisplayNode n : running)
			{
				if(n instanceof RunningTask rt && taskClass.isInstance(rt.definition))
				{
					waitFor.add(rt);
				}
			}
		}
		if(waitFor.isEmpty())
		{
			then.run();
			return;
		}
		run(title, task -> {
			try
			{
				for(RunningTask rt : waitFor)
				{
					while(!rt.done.await(100, TimeUnit.MILLISECONDS))
					{
						task.returnIfCanceled();
					}
				}
			}
			catch(InterruptedException e)
			{
				throw task.cancellation();
			}
		}).onSuccess(then);
	}

	/**
	 * Tells the user how a failed task failed.
	 */
	private void report(Task task, Throwable error)
	{
		if(notif == null)
		{
			return;
		}
		if(error instanceof Task.NotifiedFailedException n)
		{
			n.notification.run();
		}
		else if(error instanceof Task.TextAreaFailedException t)
		{
			notif.showErrorWithTextArea(t.getMessage(), t.detail, t.text);
		}
		else if(error instanceof Task.FailedException f)
		{
			if(f.getMessage() != null)
			{
				notif.showError(f.getMessage(), f.detail);
			}
		}
		else
		{
			notif.showError(task.getName() + " failed", String.valueOf(error));
		}
	}

	private final class RunningTask implements TaskHandle, TaskDisplayNode
	{
		private final Task task;
		private final Task.Body body;
		private final TaskDefinition definition;
		private final CountDownLatch done = new CountDownLatch(1);
		private final List<Runnable> completion = new ArrayList<>();
		private volatile TaskResult result;
		private volatile boolean cancelRequested;

		RunningTask(Task task, Task.Body body, TaskDefinition definition)
		{
			this.task = task;
			this.body = body;
			this.definition = definition;
		}

		void run()
		{
			TaskResult r;
			Throwable e = null;
			try
			{
				task.runBody(body);
				r = TaskResult.SUCCESS;
			}
			catch(Task.CanceledException ex)
			{
				r = TaskResult.CANCELED;
			}
			catch(RuntimeException | Error ex)
			{
				r = TaskResult.FAILURE;
				e = ex;
				if(!(ex instanceof Task.FailedException))
				{
					log.error("Task " + task.getName() + " failed", ex);
				}
			}
			if(r == TaskResult.SUCCESS && task.getNotifySuccessAction() instanceof Runnable success)
			{
				success.run();
			}
			else if(r == TaskResult.FAILURE)
			{
				report(task, e);
			}
			synchronized(taskGraphLock)
			{
				running.remove(this);
				for(TaskDisplayGraphListener l : listeners)
				{
					l.taskDisplayNodeRemoved(new TaskDisplayEvent(null, this));
				}
			}
			List<Runnable> toRun;
			synchronized(this)
			{
				result = r;
				done.countDown();
				toRun = List.copyOf(completion);
			}
			toRun.forEach(Runnable::run);
		}

		@Override
		public String getName()
		{
			return task.getName();
		}

		@Override
		public TaskResult waitForResult()
		{
			try
			{
				done.await();
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return TaskResult.CANCELED;
			}
			return result;
		}

		@Override
		public TaskHandle onCompletion(Executor executor, Runnable callback)
		{
			Runnable r = () -> executor.execute(callback);
			synchronized(this)
			{
				if(result == null)
				{
					completion.add(r);
					return this;
				}
			}
			r.run();
			return this;
		}

		@Override
		public String label()
		{
			return task.getName();
		}

		@Override
		public TaskState state()
		{
			return result == null ? task.getTaskState() : null;
		}

		@Override
		public TaskResult result()
		{
			return result;
		}

		@Override
		public TaskDisplayNode[] children()
		{
			return new TaskDisplayNode[0];
		}

		@Override
		public boolean cancellable()
		{
			return true;
		}

		@Override
		public boolean cancelPending()
		{
			return cancelRequested && result == null;
		}

		@Override
		public void requestCancellation()
		{
			cancelRequested = true;
			task.cancel();
		}
	}
}
