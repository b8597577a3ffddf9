/*
 * Loads the shipped log4j.xml through LogManager.initialize and checks where each message goes.
 * Info lines print bare to stdout, errors go to stderr prefixed with their level, and debug is
 * dropped at INFO. The log file named by the callera.logfile property gets every kept line with
 * its level. System.out and System.err are swapped for buffers before initialize, so the console
 * output lands in them. Afterwards the streams, log4j's configuration and the property are
 * restored.
 */
package callera.core.log;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LogManagerTest
{
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;

	@AfterEach
	void restore()
	{
		org.apache.log4j.LogManager.resetConfiguration();
		System.setOut(out);
		System.setErr(err);
		System.clearProperty("callera.logfile");
	}

	@Test
	void shippedConfigPrintsInfoBareAndProblemsWithTheirLevel() throws Exception
	{
		var stdout = new ByteArrayOutputStream();
		var stderr = new ByteArrayOutputStream();
		System.setOut(new PrintStream(stdout, true, StandardCharsets.UTF_8));
		System.setErr(new PrintStream(stderr, true, StandardCharsets.UTF_8));

		LogManager.initialize(new File("../install/prefs/log4j.xml").getAbsolutePath(), false, Level.INFO);
		Logger log = Logger.getLogger("cli");
		log.info("Run 'callera -cli help' to see usage.");
		log.debug("hidden");
		log.error("Project \"x\" not found.");

		assertThat(stdout.toString(StandardCharsets.UTF_8)).isEqualTo("Run 'callera -cli help' to see usage." + System.lineSeparator());
		assertThat(stderr.toString(StandardCharsets.UTF_8)).isEqualTo("ERROR: Project \"x\" not found." + System.lineSeparator());
		assertThat(Files.readString(Path.of(System.getProperty("callera.logfile"))))
			.contains("INFO  [", "Run 'callera -cli help' to see usage.", "ERROR").doesNotContain("hidden");
	}
}
