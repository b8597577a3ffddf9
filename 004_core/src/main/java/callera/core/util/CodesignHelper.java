package callera.core.util;

/**
 * Signs code on macOS with one signing identity, named as the keychain names it.
 */
public class CodesignHelper
{
	/**
	 * Code signing can't go ahead.
	 */
	public static class CodesignException extends Exception
	{
		public CodesignException(String message)
		{
			super(message);
		}
	}

	protected final String signingIdentity;

	/**
	 * @throws CodesignException if no identity is given
	 */
	public CodesignHelper(String signingIdentity) throws CodesignException
	{
		if (signingIdentity == null || signingIdentity.isBlank())
			throw new CodesignException("No code signing identity given.");
		this.signingIdentity = signingIdentity;
	}
}
