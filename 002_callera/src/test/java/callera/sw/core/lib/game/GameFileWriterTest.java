package callera.sw.core.lib.game;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Set;

import org.junit.jupiter.api.Test;

import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.test.Harness;

class GameFileWriterTest
{
	/** A new kit is saved (as the new-kit dialog does) with its kit properties' values, which read back. */
	@Test
	void aNewKitKeepsItsKitProperties()
	{
		Harness.prepare();
		assertThat(TaskManager.await("Creating Game", task ->
		{
			Game kit = Game.createNew(task, "New Kit", "", 320, 240, true);
			kit.finishLoading(task);
			kit.save(task, Set.of());
			kit.unload();
		})).isEqualTo(TaskResult.SUCCESS);

		Game kit = Harness.openGame("New Kit");
		assertThat(kit.isKit()).isTrue();
		assertThat(kit.getKitProperties()).containsEntry("phys.gravx", "0").containsEntry("phys.gravy", "0");
	}
}
