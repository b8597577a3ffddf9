package callera.core.api.tasks;

/**
 * Where running work reports what it is doing.
 */
public interface TaskStateHandle
{
	void setTaskState(String title);
}
