package callera.sw.core.lib.resource;

/**
 * Game data could not be put into MBS form, as for a value its type cannot hold.
 */
public class MbsSerializationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MbsSerializationException(String message)
	{
		super(message);
	}

	public MbsSerializationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
