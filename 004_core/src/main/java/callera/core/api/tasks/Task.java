package callera.core.api.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import callera.core.util.ProcessHelper;

/**
 * A unit of work run off the event thread. The work reaches files, processes and the network
 * through {@link #io}, asks the user through {@link #prompt}, and ends early by throwing what
 * {@link #failWithError}, {@link #failure} or {@link #cancellation} return.
 */
public class Task implements TaskStateHandle
{
	/**
	 * The work of a task or of one of its forks.
	 */
	@FunctionalInterface
	public interface Body
	{
		void run(Task task);
	}

	/**
	 * Thrown to end a task's work, by failure or by cancellation.
	 */
	public abstract static class TaskCompletedException extends RuntimeException
	{
		protected TaskCompletedException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}

	/**
	 * The task failed. The message is the error's title, and detail says what it concerned, such as
	 * a file path. A failure without an error to show has a null title.
	 */
	public static class FailedException extends TaskCompletedException
	{
		public final String detail;

		public FailedException(String title, String detail, Throwable cause)
		{
			super(title, cause);
			this.detail = detail;
		}
	}

	/**
	 * The task was canceled.
	 */
	public static class CanceledException extends TaskCompletedException
	{
		public CanceledException()
		{
			super("Canceled", null);
		}
	}

	/**
	 * The failure of a task whose error was shown to the user another way: the notification
	 * runs when the failure is reported.
	 */
	public static class NotifiedFailedException extends FailedException
	{
		public final Runnable notification;

		public NotifiedFailedException(Runnable notification)
		{
			super(null, "", null);
			this.notification = notification;
		}
	}

	/**
	 * A failure whose long detail (such as a tool's output) is shown in a text area.
	 */
	public static class TextAreaFailedException extends FailedException
	{
		public final String text;

		public TextAreaFailedException(String title, String detail, String text)
		{
			super(title, detail, null);
			this.text = text;
		}
	}

	private static final ThreadLocal<Task> current = new ThreadLocal<>();

	public final TaskIOHelper io;
	public final TaskPrompts prompt;
	public final TaskNotifications notif;
	private volatile Runnable notifySuccessAction;

	private final String name;
	private final Task parent;
	private final Set<ProcessHelper.CommandRunner> processes = ConcurrentHashMap.newKeySet();
	private volatile boolean canceled;
	private volatile Thread thread;
	private volatile TaskState state = TaskState.IDLE;

	Task(String name, TaskPrompts prompt)
	{
		this(name, prompt, null, null);
	}

	Task(String name, TaskPrompts prompt, TaskNotifications notif)
	{
		this(name, prompt, notif, null);
	}

	private Task(String name, TaskPrompts prompt, TaskNotifications notif, Task parent)
	{
		this.name = name;
		this.prompt = prompt;
		this.notif = notif;
		this.parent = parent;
		this.io = new TaskIOHelper(this);
	}

	/**
	 * The task whose work runs on this thread; null outside a task.
	 */
	public static Task currentTask()
	{
		return current.get();
	}

	/**
	 * Runs the body as this task's work on the calling thread, so currentTask gives this task.
	 */
	void runBody(Body body)
	{
		Task before = current.get();
		thread = Thread.currentThread();
		current.set(this);
		try
		{
			body.run(this);
		}
		finally
		{
			current.set(before);
			thread = null;
		}
	}

	/**
	 * Whether the calling thread is doing a task's work.
	 */
	public static boolean runningTask()
	{
		return current.get() != null;
	}

	public String getName()
	{
		return name;
	}

	public TaskState getTaskState()
	{
		return state;
	}

	/**
	 * Runs part of the work as a named step of this task, on this thread; its failure is this
	 * task's failure.
	 */
	public void runSubTask(String name, Body body)
	{
		returnIfCanceled();
		Task sub = new Task(name, prompt, notif, this);
		TaskState before = state;
		setTaskState(name);
		try
		{
			sub.runBody(body);
		}
		finally
		{
			setTaskState(before);
		}
	}

	/**
	 * Shown when the task ends well, in place of nothing.
	 */
	public void setNotifySuccessAction(Runnable action)
	{
		this.notifySuccessAction = action;
	}

	Runnable getNotifySuccessAction()
	{
		return notifySuccessAction;
	}

	private boolean isCanceled()
	{
		return canceled || (parent != null && parent.isCanceled());
	}

	/**
	 * Throws a cancellation if this task or a task it was forked from has been canceled.
	 */
	public void returnIfCanceled()
	{
		if (isCanceled())
			throw cancellation();
	}

	/**
	 * Cancels the task: its blocking calls are interrupted and its external processes are ended.
	 */
	void cancel()
	{
		canceled = true;
		if (thread instanceof Thread t)
			t.interrupt();
		for (ProcessHelper.CommandRunner runner : processes)
			runner.destroy();
	}

	public CanceledException cancellation()
	{
		return new CanceledException();
	}

	public FailedException failure()
	{
		return new FailedException(null, "", null);
	}

	/**
	 * A failure that shows no error, for work whose trouble was already told.
	 */
	public FailedException failWithoutError()
	{
		return failure();
	}

	/**
	 * A failure shown by running the notification instead of an error message.
	 */
	public FailedException failWithNotification(Runnable notification)
	{
		return new NotifiedFailedException(notification);
	}

	public FailedException failWithErrorWithTextArea(String title, String detail, String text)
	{
		return new TextAreaFailedException(title, detail, text);
	}

	public FailedException failWithError(String title, String detail, Throwable cause)
	{
		return new FailedException(title, detail, cause);
	}

	public FailedException failWithError(String title, String detail)
	{
		return new FailedException(title, detail, null);
	}

	public FailedException failWithError(Throwable cause)
	{
		String title = cause.getMessage() != null ? cause.getMessage() : cause.toString();
		return new FailedException(title, "", cause);
	}

	public void setTaskState(TaskState state)
	{
		this.state = state;
	}

	@Override
	public void setTaskState(String title)
	{
		setTaskState(new TaskState.SpinnerState(title));
	}

	/**
	 * Sleeps; a cancellation during the sleep ends the task.
	 */
	public void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw cancellation();
		}
	}

	public void startedExternalProcess(ProcessHelper.CommandRunner runner)
	{
		for (Task t = this; t != null; t = t.parent)
			t.processes.add(runner);
		if (isCanceled())
			runner.destroy();
	}

	public void endedExternalProcess(ProcessHelper.CommandRunner runner)
	{
		for (Task t = this; t != null; t = t.parent)
			t.processes.remove(runner);
	}

	@Override
	public String toString()
	{
		return name;
	}

	public Scope scope()
	{
		return new Scope();
	}

	/**
	 * Runs forks of this task side by side. {@link #join} waits for them all; the first fork to
	 * fail cancels the others, and join then throws its failure. Closing the scope cancels forks
	 * still running and waits for them.
	 */
	public final class Scope implements AutoCloseable
	{
		private final List<Task> forks = new ArrayList<>();
		private final List<Thread> threads = new ArrayList<>();
		private volatile RuntimeException failure;
		private boolean shutdown;

		/**
		 * Starts the body on a thread of its own, unless the scope has been shut down. Every fork
		 * runs beside its task, so the options only tell how a fork is shown.
		 */
		public void fork(String name, Body body, TaskRunOption... options)
		{
			returnIfCanceled();
			Task fork = new Task(name, prompt, notif, Task.this);
			Thread t = Thread.ofPlatform().name(name).unstarted(() -> {
				try
				{
					fork.runBody(body);
				}
				catch (CanceledException e)
				{
					// Canceled by the scope or its task; not a failure.
				}
				catch (RuntimeException e)
				{
					synchronized (this)
					{
						if (failure == null)
							failure = e;
					}
					shutdown();
				}
			});
			fork.thread = t;
			synchronized (this)
			{
				if (shutdown)
					return;
				forks.add(fork);
				threads.add(t);
			}
			t.start();
		}

		private synchronized List<Thread> started()
		{
			return List.copyOf(threads);
		}

		/**
		 * Cancels every fork still running; forks asked for afterwards are not run.
		 */
		public synchronized void shutdown()
		{
			shutdown = true;
			for (Task fork : forks)
				fork.cancel();
		}

		public void join()
		{
			try
			{
				for (Thread t : started())
					t.join();
			}
			catch (InterruptedException e)
			{
				shutdown();
				throw cancellation();
			}
			if (failure instanceof FailedException f)
				throw f;
			if (failure != null)
				throw failWithError(failure);
			returnIfCanceled();
		}

		@Override
		public void close()
		{
			shutdown();
			for (Thread t : started())
			{
				try
				{
					t.join();
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}
}
