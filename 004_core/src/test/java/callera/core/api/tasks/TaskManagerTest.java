package callera.core.api.tasks;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TaskManagerTest
{
	@Test
	void aFailingTaskHandsItsErrorToTheFailureListener() throws Exception
	{
		TaskManager manager = new TaskManager();
		CompletableFuture<Throwable> told = new CompletableFuture<>();

		TaskHandle handle = manager.run("fails", task -> {
			throw task.failWithError("Could not read", "game.xml");
		});
		handle.onFailure(told::complete);

		assertThat(handle.waitForResult()).isEqualTo(TaskResult.FAILURE);
		Throwable error = told.get(5, TimeUnit.SECONDS);
		assertThat(error).isInstanceOf(Task.FailedException.class).hasMessage("Could not read");
		assertThat(((Task.FailedException) error).detail).isEqualTo("game.xml");
		assertThat(manager.getDisplayNodes()).isEmpty();
	}

	@Test
	void aTaskThatEndsWellRunsItsSuccessCallbackAndTellsNoFailure() throws Exception
	{
		TaskManager manager = new TaskManager();
		CompletableFuture<Boolean> succeeded = new CompletableFuture<>();
		CompletableFuture<Throwable> failed = new CompletableFuture<>();

		TaskHandle handle = manager.run("works", task -> task.setTaskState("working"));
		handle.onFailure(failed::complete).onSuccess(() -> succeeded.complete(true));

		assertThat(handle.waitForResult()).isEqualTo(TaskResult.SUCCESS);
		assertThat(succeeded.get(5, TimeUnit.SECONDS)).isTrue();
		assertThat(failed).isNotDone();
	}
}
