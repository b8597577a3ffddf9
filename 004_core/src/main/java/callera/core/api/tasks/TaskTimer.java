package callera.core.api.tasks;

public class TaskTimer
{
}
