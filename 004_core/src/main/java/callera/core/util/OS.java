package callera.core.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The operating system the program runs on, from the "os.name" and "os.version" properties.
 */
public final class OS
{
	public static final double WINDOWS_VISTA = 6.0;

	private static final String NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	private OS()
	{
	}

	public static boolean isWindows()
	{
		return NAME.startsWith("windows");
	}

	public static boolean isLinux()
	{
		return NAME.startsWith("linux");
	}

	public static boolean isMacOSX()
	{
		return NAME.startsWith("mac");
	}

	/**
	 * Running inside the Chrome browser, where the program sees a file system of its own.
	 */
	public static boolean isChrome()
	{
		return NAME.contains("chrome");
	}

	public static boolean isUnixLike()
	{
		return !isWindows() && !isChrome();
	}

	/**
	 * Compares "major.minor" of os.version, so Windows 7 ("6.1") is newer than Vista (6.0).
	 */
	public static boolean isWindowsVersionOrNewer(double version)
	{
		Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(System.getProperty("os.version", ""));
		return isWindows() && m.lookingAt() && Double.parseDouble(m.group()) >= version;
	}
}
