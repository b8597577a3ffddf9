package callera.core.log;

/**
 * An ANSI terminal escape sequence; its text is the sequence itself, so it can be appended to
 * console output.
 */
public final class Ansi
{
	public static final Ansi RESET = new Ansi("\u001b[0m");
	public static final Ansi RED = new Ansi("\u001b[31m");

	private final String code;

	private Ansi(String code)
	{
		this.code = code;
	}

	/**
	 * A 24-bit foreground colour.
	 */
	public static Ansi color(int r, int g, int b)
	{
		return new Ansi("\u001b[38;2;" + r + ";" + g + ";" + b + "m");
	}

	/**
	 * A 24-bit background colour.
	 */
	public static Ansi bgColor(int r, int g, int b)
	{
		return new Ansi("\u001b[48;2;" + r + ";" + g + ";" + b + "m");
	}

	@Override
	public String toString()
	{
		return code;
	}
}
