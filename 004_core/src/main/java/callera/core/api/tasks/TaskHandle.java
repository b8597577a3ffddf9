package callera.core.api.tasks;

public interface TaskHandle
{
}
