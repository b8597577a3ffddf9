/*
 * Exercises the file and IPC helpers reached through a task's io field. Failed writes and copies
 * must surface as Task.FailedException with a fixed message, and a failed copy must leave its
 * destination untouched. On Linux, an IPC channel prepared by name is read with tryReadIpc. It
 * returns true once another thread writes to the child-to-parent fifo and false when nothing
 * connects within the wait limit; cleanupIpc runs afterwards.
 */
package callera.core.api.tasks;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledOnOs;
import org.junit.jupiter.api.condition.OS;
import org.junit.jupiter.api.io.TempDir;

class TaskIOHelperTest
{
	@Test
	void failedStringWritesReportAWriteError(@TempDir Path dir) throws Exception
	{
		Task task = new Task("write", null);
		// Using a plain file as the parent folder makes every write to the target path fail,
		// whatever the permissions.
		File blocker = Files.writeString(dir.resolve("blocker"), "").toFile();
		String target = new File(blocker, "out.txt").getPath();

		assertThatThrownBy(() -> task.io.writeStringToFile(target, "x"))
			.isInstanceOf(Task.FailedException.class).hasMessage("Failed to write file.");
		assertThatThrownBy(() -> task.io.writeStringToFileIfDifferent(target, "x"))
			.isInstanceOf(Task.FailedException.class).hasMessage("Failed to write file.");
	}

	@Test
	void aFailedCopyLeavesTheExistingDestinationAlone(@TempDir Path dir) throws Exception
	{
		Task task = new Task("copy", null);
		Path dest = Files.writeString(dir.resolve("dest.txt"), "kept");

		// The source does not exist, so the copy fails, and dest must still read kept.
		assertThatThrownBy(() -> task.io.copyFile(dir.resolve("missing.txt").toFile(), dest.toFile()))
			.isInstanceOf(Task.FailedException.class).hasMessage("Failed to copy file.");
		assertThat(dest).hasContent("kept");
	}

	@Test
	@EnabledOnOs(OS.LINUX)
	void ipcReadsFromAConnectedProcessWithoutWaitingForTheTimeout() throws Exception
	{
		Task task = new Task("ipc", null);
		var ipc = task.io.prepareIPC("test");
		// The writer needs its own thread because opening a fifo for writing blocks until a reader
		// opens it, which tryReadIpc does.
		Thread writer = Thread.ofPlatform().start(() -> {
			try
			{
				Files.writeString(Path.of(ipc.getC2pFifoPath()), "hi");
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		ByteBuffer read = ByteBuffer.allocate(16);
		long start = System.nanoTime();

		assertThat(task.io.tryReadIpc(ipc, 20_000, channel -> channel.read(read))).isTrue();
		// The wait limit is 20 000, but the call must return within ten seconds, showing that it
		// ends when data arrives rather than at the limit.
		assertThat(System.nanoTime() - start).isLessThan(10_000_000_000L);
		assertThat(new String(read.array(), 0, read.position(), StandardCharsets.UTF_8)).isEqualTo("hi");
		writer.join();
		task.io.cleanupIpc(ipc);
	}

	@Test
	@EnabledOnOs(OS.LINUX)
	void ipcReadGivesUpWhenNoProcessConnects()
	{
		Task task = new Task("ipc", null);
		var ipc = task.io.prepareIPC("test");

		// The callback throws if it is reached, so a false result also shows that the channel was
		// never handed over.
		assertThat(task.io.tryReadIpc(ipc, 200, channel -> {
			throw new AssertionError("nothing was written");
		})).isFalse();
		task.io.cleanupIpc(ipc);
	}
}
