package callera.core.io.scan;

import java.util.List;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

import callera.core.api.tasks.TaskNotifications;
import callera.core.api.tasks.TaskStateHandle;

/**
 * Reads the output of one tool, line by line: it logs each line as it sees fit, may report the
 * tool's progress to the task, and gathers the errors to show the user once the tool has ended.
 */
public interface SubScanner
{
	/**
	 * @return null to go on reading, or what a {@link StackScanner} should do next
	 */
	StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task);

	/**
	 * The errors found so far, each shown by handing it the task's notifications.
	 */
	List<Consumer<TaskNotifications>> results();
}
