package callera.sw.core.platform.haxe.sourcemap;

/**
 * A compiler message about a line of a Haxe source file: an error, or only a warning.
 */
public class HXError extends HXSourceReference
{
	private final String reason;
	private final boolean warning;

	public HXError(String classPath, int startingLine, String reason, boolean warning)
	{
		super(classPath, startingLine);
		this.reason = reason;
		this.warning = warning;
	}

	public String getReason()
	{
		return reason;
	}

	public boolean isWarning()
	{
		return warning;
	}

	@Override
	public String toString()
	{
		return super.toString() + ": " + (warning ? "Warning : " : "") + reason;
	}
}
