package callera.core.util;

import java.util.Base64;

public final class Base64Util
{
	private Base64Util()
	{
	}

	/**
	 * Line breaks in the text are ignored.
	 */
	public static byte[] decode(String s)
	{
		return Base64.getMimeDecoder().decode(s);
	}

	public static String encodeBytes(byte[] bytes)
	{
		return Base64.getEncoder().encodeToString(bytes);
	}
}
