package callera.core.api;

/**
 * Whether the program runs with its windows or as a text-mode tool, where nothing may touch the
 * look and feel.
 */
public final class IdeMode
{
	private static volatile boolean textMode;

	private IdeMode()
	{
	}

	public static void useTextMode()
	{
		textMode = true;
	}

	public static boolean isTextMode()
	{
		return textMode;
	}
}
