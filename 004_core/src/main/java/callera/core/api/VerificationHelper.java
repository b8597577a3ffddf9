package callera.core.api;

import java.util.regex.Pattern;

/**
 * Checks on text typed by the user or read from files.
 */
public final class VerificationHelper
{
	// Plain decimal notation with an optional exponent, as BigDecimal and Float both read it.
	private static final Pattern FLOAT = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private VerificationHelper()
	{
	}

	/**
	 * True for text that Integer.parseInt reads, such as "-12" or "+3".
	 */
	public static boolean isInteger(String s)
	{
		try
		{
			Integer.parseInt(s);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * True for a decimal number such as "1.5", ".5" or "2e3". "NaN", "Infinity" and hexadecimal
	 * forms are refused.
	 */
	public static boolean isFloat(String s)
	{
		return s != null && FLOAT.matcher(s).matches();
	}
}
