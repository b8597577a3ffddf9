package callera.core.api.tasks;

import java.awt.EventQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * A task that was started: wait for its result, or have something run when it ends. A callback
 * added after the end runs at once.
 */
public interface TaskHandle
{
	String getName();

	/**
	 * Waits for the end of the task.
	 */
	TaskResult waitForResult();

	/**
	 * The result, waiting for the end of the task.
	 */
	default TaskResult getResult()
	{
		return waitForResult();
	}

	/**
	 * Runs the callback on the executor when the task ends, whatever its result.
	 */
	TaskHandle onCompletion(Executor executor, Runnable callback);

	/**
	 * Runs the callback on the executor if the task succeeds.
	 */
	default TaskHandle onSuccess(Executor executor, Runnable callback)
	{
		return onCompletion(executor, () -> {
			if(waitForResult() == TaskResult.SUCCESS)
			{
				callback.run();
			}
		});
	}

	/**
	 * Runs the callback on the event thread if the task succeeds: at once when it is added on the
	 * event thread after the end, else once the event thread gets to it.
	 */
	default TaskHandle onSuccess(Runnable callback)
	{
		return onSuccess(r -> {
			if(EventQueue.isDispatchThread())
			{
				r.run();
			}
			else
			{
				EventQueue.invokeLater(r);
			}
		}, callback);
	}

	/**
	 * Hands the result to the listener when the task ends, on the thread that ends it.
	 */
	default TaskHandle addListener(Consumer<TaskResult> listener)
	{
		return onCompletion(Runnable::run, () -> listener.accept(waitForResult()));
	}
}
