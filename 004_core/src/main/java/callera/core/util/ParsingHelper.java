package callera.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import callera.core.api.Version;

/**
 * Reads numbers and versions from text, falling back to a default instead of throwing.
 */
public final class ParsingHelper
{
	private static final Pattern VERSION = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:-(.+))?");

	private ParsingHelper()
	{
	}

	/**
	 * Surrounding whitespace is ignored, so a value read from a file with a line break still reads.
	 */
	public static int parseInt(String s, int defaultValue)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return defaultValue;
		}
	}

	public static long parseLong(String s, long defaultValue)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return defaultValue;
		}
	}

	public static float parseFloat(String s, float defaultValue)
	{
		try
		{
			return Float.parseFloat(s.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			return defaultValue;
		}
	}

	/**
	 * "true" or "false" in any case; anything else gives the default.
	 */
	public static boolean parseBool(String s, boolean defaultValue)
	{
		if (s != null && (s.trim().equalsIgnoreCase("true") || s.trim().equalsIgnoreCase("false")))
			return Boolean.parseBoolean(s.trim());
		return defaultValue;
	}

	/**
	 * Reads "1", "1.2", "1.2.3" or "1.2.3-beta"; missing parts are 0.
	 */
	public static Version parseVersion(String s, Version defaultValue)
	{
		Matcher m = VERSION.matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return defaultValue;
		try
		{
			return new Version(Integer.parseInt(m.group(1)), part(m.group(2)), part(m.group(3)), m.group(4) == null ? "" : m.group(4));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private static int part(String s)
	{
		return s == null ? 0 : Integer.parseInt(s);
	}
}
