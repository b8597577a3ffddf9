package callera.core.io.scan;

import org.apache.log4j.Logger;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskStateHandle;

/**
 * Hands a program's lines to one scanner, with the task that was running where it was made; what
 * the scanner returns is not acted on.
 */
public class SimpleScanner extends DefaultStreamRunnable
{
	private final SubScanner scanner;
	private final TaskStateHandle task;

	public SimpleScanner(SubScanner scanner)
	{
		this.scanner = scanner;
		this.task = Task.runningTask() ? Task.currentTask() : title -> {};
	}

	@Override
	public void handleLine(Logger log, String line)
	{
		scanner.handleLine(log, line, task);
	}
}
