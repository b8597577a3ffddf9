package callera.sw.cli;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

import callera.test.Harness;
import callera.test.Harness.Run;

class CliTest
{
	private static final String HINT = "Run 'callera -cli help' to see usage.";

	/** App level: help, help --detailed and help -t help print the usage; anything else the hint. */
	@Test
	void helpPrintsTheUsageAndAnUnknownCommandTheHint()
	{
		Run help = Harness.runCli("help");
		assertThat(help.out()).contains("Callera CLI interface", "Usage:", "help");

		Run detailed = Harness.runCli("help", "--detailed");
		assertThat(detailed.out()).contains("Usage:", "help (--detailed) (--topic <command>)");

		Run topic = Harness.runCli("help", "-t", "help");
		assertThat(topic.out()).contains("Synopsis:", "-t,--topic <command>", "Display the help information for a specific command.");

		Run unknown = Harness.runCli("no-such-command");
		assertThat(unknown.out()).contains(HINT).doesNotContain("Usage:");
	}

	/** Project level: the game is loaded from the workspace and its commands listed; a missing one is "not found". */
	@Test
	void projectHelpLoadsTheGameAndListsItsCommands()
	{
		Harness.copyGame(Harness.SAMPLE);

		Run help = Harness.runCli("--project", Harness.SAMPLE, "help");
		assertThat(help.err()).doesNotContain("not found");
		assertThat(help.out()).contains("Project: " + Harness.SAMPLE, "Usage:", "help (--detailed) (--topic <command>)");

		Run missing = Harness.runCli("--project", "No Such Game", "help");
		assertThat(missing.err()).contains("Project \"No Such Game\" not found.");
	}
}
