package callera.core.io;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 print stream that flushes on every line, for text meant for the console.
 */
public class ConsolePrintStream extends PrintStream
{
	public ConsolePrintStream(OutputStream out)
	{
		super(out, true, StandardCharsets.UTF_8);
	}
}
