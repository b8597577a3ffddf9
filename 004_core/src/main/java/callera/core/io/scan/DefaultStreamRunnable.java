package callera.core.io.scan;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Takes the lines a running program prints, standard output and standard error alike, one at a
 * time, and is told when the program has ended. By default each line is logged at the level
 * {@link #parse} gives it; Level.ALL keeps a line out of any ordinary log.
 */
public class DefaultStreamRunnable
{
	/**
	 * The level the line is logged at: INFO here.
	 */
	public Level parse(String output)
	{
		return Level.INFO;
	}

	public void handleLine(Logger log, String line)
	{
		log.log(parse(line), line);
	}

	/**
	 * Called once, after the last line, with the program's exit code.
	 */
	public void done(int resultCode)
	{
	}
}
