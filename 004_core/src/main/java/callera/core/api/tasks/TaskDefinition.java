package callera.core.api.tasks;

public abstract class TaskDefinition
{
}
