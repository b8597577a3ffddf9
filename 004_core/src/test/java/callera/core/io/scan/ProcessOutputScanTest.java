/*
 * Tests the scanning of a child process's output. A StackScanner starts with a root scanner. When
 * the root returns ActivateSubtool on "Running tool", the scanner named tool is built from the
 * supplier map and takes lines until one equals "Finished tool". The errors each scanner gathers
 * are replayed into a TaskNotifications afterwards. A second test checks that a stream processor
 * gets done with the exit code after the last line; the class is skipped on Windows because the
 * commands run through sh.
 */
package callera.core.io.scan;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledOnOs;
import org.junit.jupiter.api.condition.OS;

import callera.core.api.tasks.TaskNotifications;
import callera.core.api.tasks.TaskStateHandle;
import callera.core.util.ProcessHelper;

@DisabledOnOs(OS.WINDOWS)
class ProcessOutputScanTest
{
	/**
	 * Hands "Running tool" lines to the tool's scanner until "Finished tool".
	 */
	private static final class RootScanner extends DefaultSubScanner
	{
		@Override
		public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task)
		{
			if (output.equals("Running tool"))
				return new StackScanner.ActivateSubtool("tool", "Finished tool"::equals);
			if (output.startsWith("error"))
				addGenericErrorWithDetails("root: " + output);
			return null;
		}
	}

	private static final class ToolScanner extends DefaultSubScanner
	{
		@Override
		public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task)
		{
			if (output.startsWith("error"))
				addGenericErrorWithDetails("tool: " + output);
			return null;
		}
	}

	@Test
	void subtoolScannerReadsItsOwnLinesFromBothStreams() throws Exception
	{
		StackScanner scanner = new StackScanner(new RootScanner(), Map.<String, Supplier<SubScanner>>of("tool", ToolScanner::new));

		// The sleeps space out the writes, so error A on stderr arrives while the tool scanner is
		// active and error B on stdout arrives after it has ended.
		var result = ProcessHelper.commandLine("sh", "-c", "echo start; echo 'Running tool'; sleep 0.2; echo 'error A' >&2; sleep 0.2; echo 'Finished tool'; echo 'error B'")
			.processOutput(new SimpleScanner(scanner))
			.runAndWait();

		List<String> shown = new ArrayList<>();
		TaskNotifications notif = new TaskNotifications()
		{
			public void showInfo(String msg, String smallMsg) {}
			public void showWarning(String msg, String smallMsg) {}
			public void showError(String msg, String smallMsg) { shown.add(smallMsg); }
			public void showError(String title, String msg, String smallMsg) {}
			public void showErrorWithTextArea(String msg, String smallMsg, String text) {}
		};
		// Results are replayed only after the process has finished, and only showError with two
		// arguments records anything.
		scanner.results().forEach(r -> r.accept(notif));

		// Error B lands with the root scanner and error A with the tool scanner, which shows that
		// the stderr line went to the active subtool.
		assertThat(shown).containsExactly("root: error B", "tool: error A");
		// The output holds only the stdout lines joined by newlines, so error A from stderr is
		// absent.
		assertThat(result.output).isEqualTo("start\nRunning tool\nFinished tool\nerror B");
	}

	@Test
	void processorHearsTheExitCodeAfterTheLastLine() throws Exception
	{
		List<String> heard = new ArrayList<>();
		ProcessHelper.commandLine("sh", "-c", "echo one; exit 3")
			.processOutput(new DefaultStreamRunnable()
			{
				@Override
				public void handleLine(Logger log, String line)
				{
					heard.add(line);
				}

				@Override
				public void done(int resultCode)
				{
					heard.add("done " + resultCode);
				}
			})
			.runAndWait();

		// "done 3" after "one" shows that the exit code reaches done only after the last line was
		// handled.
		assertThat(heard).containsExactly("one", "done 3");
	}
}
