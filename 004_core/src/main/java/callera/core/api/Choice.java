package callera.core.api;

/**
 * The answer to a question put to the user.
 */
public enum Choice
{
	YES,
	NO,
	CANCEL
}
