package callera.core.io.scan;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import callera.core.api.tasks.TaskNotifications;

/**
 * A scanner that gathers the errors its subclass finds.
 */
public abstract class DefaultSubScanner implements SubScanner
{
	private final List<Consumer<TaskNotifications>> results = new ArrayList<>();

	@Override
	public List<Consumer<TaskNotifications>> results()
	{
		return results;
	}

	protected void addCustomError(Consumer<TaskNotifications> error)
	{
		results.add(error);
	}

	/**
	 * A build failure with nothing more to tell than the log.
	 */
	protected void addGenericError()
	{
		addGenericErrorWithDetails("See the log for details.");
	}

	protected void addGenericErrorWithDetails(String details)
	{
		addCustomError(notif -> notif.showError("Build Failed", details));
	}
}
