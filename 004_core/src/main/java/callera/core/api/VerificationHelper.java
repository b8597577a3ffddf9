package callera.core.api;

import java.util.regex.Pattern;

/**
 * Checks on text typed by the user or read from files.
 */
public final class VerificationHelper
{
	// Plain decimal notation with an optional exponent, as BigDecimal and Float both read it.
	private static final Pattern FLOAT = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private static final Pattern ALNUM = Pattern.compile("[A-Za-z0-9]*");
	private static final Pattern ALNUM_US_SPACE = Pattern.compile("[A-Za-z0-9_ ]*");
	private static final Pattern ALNUM_US_DASH_SPACE = Pattern.compile("[A-Za-z0-9_\\- ]*");
	// Letters, digits, spaces and _ - . ( ) ' &, neither starting nor ending with a space or dot.
	private static final Pattern GAME_NAME = Pattern.compile("[\\p{L}\\p{N}_\\-()'&]([\\p{L}\\p{N} _\\-.()'&]*[\\p{L}\\p{N}_\\-()'&])?");
	// Reverse domain form with two parts or more, each starting with a letter.
	private static final Pattern BUNDLE_ID = Pattern.compile("[A-Za-z][A-Za-z0-9_\\-]*(\\.[A-Za-z][A-Za-z0-9_\\-]*)+");

	private VerificationHelper()
	{
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.isEmpty();
	}

	/**
	 * True for an integer above 0.
	 */
	public static boolean isPositiveInteger(String s)
	{
		return isInteger(s) && Integer.parseInt(s) > 0;
	}

	public static boolean isNonNegativeInteger(String s)
	{
		return isInteger(s) && Integer.parseInt(s) >= 0;
	}

	public static boolean isNonNegativeFloat(String s)
	{
		return isFloat(s) && Float.parseFloat(s) >= 0;
	}

	/**
	 * True for ASCII letters and digits only; the empty text passes.
	 */
	public static boolean isAlphanumeric(String s)
	{
		return s != null && ALNUM.matcher(s).matches();
	}

	public static boolean isAlphanumericUnderscoreSpace(String s)
	{
		return s != null && ALNUM_US_SPACE.matcher(s).matches();
	}

	public static boolean isAlphanumericUnderscoreDashSpace(String s)
	{
		return s != null && ALNUM_US_DASH_SPACE.matcher(s).matches();
	}

	/**
	 * True for a name a game's folder can have on every system: letters, digits, spaces and
	 * _ - . ( ) ' &, not starting or ending with a space or a dot.
	 */
	public static boolean isValidGameName(String s)
	{
		return s != null && GAME_NAME.matcher(s).matches();
	}

	/**
	 * True for an app ID in reverse domain form, such as "com.example.game".
	 */
	public static boolean isValidBundleID(String s)
	{
		return s != null && BUNDLE_ID.matcher(s).matches();
	}

	/**
	 * The text with everything but ASCII letters and digits taken out.
	 */
	public static String removeNonAlphanumeric(String s)
	{
		return s.replaceAll("[^A-Za-z0-9]", "");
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
