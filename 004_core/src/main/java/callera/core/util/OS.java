package callera.core.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The operating system the program runs on, from the "os.name" and "os.version" properties.
 */
public final class OS
{
	public static final double WINDOWS_VISTA = 6.0;

	/**
	 * macOS versions as major * 100 + minor, so 10.10 lies above 10.7.
	 */
	public static final int MAC_OS_X_LION = 1007;
	public static final int MAC_OS_X_YOSEMITE = 1010;

	private static final String NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);
	/**
	 * The system whose look the interface takes: this one, unless "callera.styling" names another
	 * ("mac", "windows", "linux").
	 */
	private static final String STYLING = System.getProperty("callera.styling", NAME).toLowerCase(Locale.ENGLISH);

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

	/**
	 * macOS 10.6, in the form of {@link #MAC_OS_X_LION}.
	 */
	public static final int MAC_OS_X_SNOW_LEOPARD = 1006;

	public static boolean isWindowsForStyling()
	{
		return STYLING.startsWith("windows");
	}

	public static boolean isLinuxForStyling()
	{
		return STYLING.startsWith("linux");
	}

	/**
	 * macOS on Apple silicon, with this program running natively there (not through Rosetta).
	 */
	public static boolean isMacOSXAndCalleraAarch64()
	{
		return isMacOSX() && System.getProperty("os.arch", "").equals("aarch64");
	}

	/**
	 * Linux with the window toolkit talking to Wayland itself rather than through XWayland.
	 */
	public static boolean isLinuxOnNativeWayland()
	{
		return isLinux() && !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getClass().getSimpleName().equals("WLToolkit");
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

	public static boolean isMacOSXForStyling()
	{
		return STYLING.startsWith("mac");
	}

	public static boolean isMacOSXVersion(int version)
	{
		return isMacOSX() && macVersion() == version;
	}

	public static boolean isMacOSXVersionOrNewer(int version)
	{
		return isMacOSX() && macVersion() >= version;
	}

	/**
	 * os.version "10.15.7" gives 1015, "14.2" gives 1402; unreadable gives 0.
	 */
	private static int macVersion()
	{
		Matcher m = Pattern.compile("(\\d+)(?:\\.(\\d+))?").matcher(System.getProperty("os.version", ""));
		if (!m.lookingAt())
			return 0;
		return Integer.parseInt(m.group(1)) * 100 + (m.group(2) != null ? Integer.parseInt(m.group(2)) : 0);
	}
}
