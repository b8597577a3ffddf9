package callera.core.api.tasks;

public interface TaskStateHandle
{
}
