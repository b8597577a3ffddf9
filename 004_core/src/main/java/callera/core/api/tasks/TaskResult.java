/*
 * How a task ended; a running task's result stays null until then.
 */
package callera.core.api.tasks;

public enum TaskResult
{
	SUCCESS,
	FAILURE,
	CANCELED
}
