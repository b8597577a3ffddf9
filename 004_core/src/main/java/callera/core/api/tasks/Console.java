/*
 * One shared instance, made when the class loads, wraps standard output in a ConsolePrintStream
 * and exposes standard input unchanged.
 */
package callera.core.api.tasks;

import java.io.InputStream;

import callera.core.io.ConsolePrintStream;

/**
 * The text console the program was started from.
 */
public final class Console
{
	private static final Console instance = new Console();

	public final ConsolePrintStream out = new ConsolePrintStream(System.out);
	public final InputStream in = System.in;

	private Console()
	{
	}

	public static Console get()
	{
		return instance;
	}
}
