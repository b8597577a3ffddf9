package callera.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class HashHelper
{
	private HashHelper()
	{
	}

	/**
	 * The SHA-1 hash of the text's UTF-8 bytes, as 40 lowercase hexadecimal digits.
	 */
	public static String getSHA1Hash(String text)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
