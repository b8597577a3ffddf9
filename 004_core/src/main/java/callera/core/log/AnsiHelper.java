package callera.core.log;

import java.util.regex.Pattern;

public final class AnsiHelper
{
	private AnsiHelper()
	{
	}

	private static final Pattern ESCAPES = Pattern.compile("\u001B\\[[0-9;?]*[ -/]*[@-~]");

	/**
	 * The text without its ANSI escape sequences (colours, styles, cursor moves).
	 */
	public static String stripAnsi(String text)
	{
		return ESCAPES.matcher(text).replaceAll("");
	}
}
