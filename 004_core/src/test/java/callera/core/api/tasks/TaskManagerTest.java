/*
 * Checks how TaskManager reports task outcomes. The manager is an anonymous subclass whose
 * instance initializer replaces notif with a TaskNotifications that records every error as message
 * / detail in told. Each test starts a task with run and waits on its handle. It then compares the
 * recorded errors with what the user should have been shown: one error for a failWithError, one
 * for a forked part throwing a bare exception, none for a normal finish.
 */
package callera.core.api.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TaskManagerTest
{
	/** The errors the manager tells the user, as "message / detail". */
	private final List<String> told = new CopyOnWriteArrayList<>();

	private final TaskManager manager = new TaskManager()
	{
		{
			notif = new TaskNotifications()
			{
				@Override
				public void showInfo(String msg, String smallMsg) {}

				@Override
				public void showWarning(String msg, String smallMsg) {}

				@Override
				public void showError(String msg, String smallMsg)
				{
					told.add(msg + " / " + smallMsg);
				}

				@Override
				public void showError(String title, String msg, String smallMsg)
				{
					told.add(msg + " / " + smallMsg);
				}

				@Override
				public void showErrorWithTextArea(String msg, String smallMsg, String text)
				{
					told.add(msg + " / " + smallMsg);
				}
			};
		}
	};

	@Test
	void aFailingTaskTellsTheUserItsError()
	{
		TaskHandle handle = manager.run("fails", task -> {
			throw task.failWithError("Could not read", "game.xml");
		});

		assertThat(handle.waitForResult()).isEqualTo(TaskResult.FAILURE);
		assertThat(told).containsExactly("Could not read / game.xml");
		// Once finished, the failed task is no longer among the display nodes.
		assertThat(manager.getDisplayNodes()).isEmpty();
	}

	@Test
	void aForkFailingWithoutAMessageStillTellsTheUserItsError()
	{
		TaskHandle handle = manager.run("forks", task -> {
			try (var scope = task.scope())
			{
				scope.fork("part", part -> { throw new IllegalStateException(); });
				scope.join();
			}
		});

		assertThat(handle.waitForResult()).isEqualTo(TaskResult.FAILURE);
		// An exception without a message is reported by its class name with an empty detail.
		assertThat(told).containsExactly("java.lang.IllegalStateException / ");
	}

	@Test
	void aTaskThatEndsWellRunsItsSuccessCallbackAndTellsNoFailure() throws Exception
	{
		CompletableFuture<Boolean> succeeded = new CompletableFuture<>();

		TaskHandle handle = manager.run("works", task -> task.setTaskState("working"));
		// onSuccess is attached only after run has started the task, and the callback is still
		// expected to fire within five seconds.
		handle.onSuccess(() -> succeeded.complete(true));

		assertThat(handle.waitForResult()).isEqualTo(TaskResult.SUCCESS);
		assertThat(succeeded.get(5, TimeUnit.SECONDS)).isTrue();
		assertThat(told).isEmpty();
	}
}
