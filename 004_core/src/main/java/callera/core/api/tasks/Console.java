package callera.core.api.tasks;

import callera.core.io.ConsolePrintStream;

/**
 * The text console the program was started from.
 */
public final class Console
{
	private static final Console instance = new Console();

	public final ConsolePrintStream out = new ConsolePrintStream(System.out);

	private Console()
	{
	}

	public static Console get()
	{
		return instance;
	}
}
