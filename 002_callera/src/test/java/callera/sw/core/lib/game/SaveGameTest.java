package callera.sw.core.lib.game;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.tasks.SaveGameTask;
import callera.test.Harness;

class SaveGameTest
{
	/** Every file under the folder but backups, by relative path. */
	private static Map<String, byte[]> files(File folder) throws IOException
	{
		Map<String, byte[]> files = new TreeMap<>();
		try(Stream<Path> walk = Files.walk(folder.toPath()))
		{
			for(Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator)
			{
				if(!p.toString().endsWith(".bak"))
					files.put(folder.toPath().relativize(p).toString(), Files.readAllBytes(p));
			}
		}
		return files;
	}

	/**
	 * Saving the opened sample game writes the files it was read from unchanged (game.xml,
	 * resources, scenes .xml/.scn, snippet list and sources) plus the MBS caches; reopened and
	 * saved again, all of them stay the same.
	 */
	@Test
	void savingAndReopeningLeavesTheGameFilesUnchanged() throws Exception
	{
		File folder = Harness.copyGame(Harness.SAMPLE);
		Map<String, byte[]> sample = files(folder);

		Game game = Harness.openGame(Harness.SAMPLE);
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();
		Map<String, byte[]> saved = files(folder);
		assertThat(saved.keySet()).contains("scenes/0.xml", "scenes/0.scn", ".cache/mbs/scenes/0.mbs", ".cache/mbs/resources/data.mbs", ".cache/mbs/snippets/list.mbs");
		sample.forEach((path, bytes) -> assertThat(saved.get(path)).as(path).isEqualTo(bytes));

		game = Harness.openGame(Harness.SAMPLE);
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();
		Map<String, byte[]> again = files(folder);
		assertThat(again.keySet()).isEqualTo(saved.keySet());
		saved.forEach((path, bytes) -> assertThat(again.get(path)).as(path).isEqualTo(bytes));
	}
}
