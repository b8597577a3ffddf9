package callera.core.util;

public final class Util
{
	/**
	 * The version of the Java runtime, as "java.version" gives it, such as "25.0.1".
	 */
	public static final String JAVA_VERSION = System.getProperty("java.version");

	private Util()
	{
	}

	/**
	 * The time now, as milliseconds since 1970 in text.
	 */
	public static String now()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	public static String asExe(String name)
	{
		return ProcessHelper.asExe(name);
	}
}
