/*
 * Drives CommandLineUtils against an object whose annotated methods are its commands. run picks
 * the method named by the first argument and fills its String parameter and its Options from the
 * rest, while printUsage renders the same annotations as help text. Each Commands method records
 * its call as one string, so parsing is checked by comparing that list.
 */
package callera.core.util.cli;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import callera.core.util.cli.CommandLineUtils.Argument;
import callera.core.util.cli.CommandLineUtils.Command;
import callera.core.util.cli.CommandLineUtils.Options;
import callera.core.util.cli.CommandLineUtils.UsageDetailLevel;

class CommandLineUtilsTest
{
	public static class Commands
	{
		/**
		 * Each command appends one line here; containsExactly then fails on a missing, extra or
		 * repeated call.
		 */
		final List<String> calls = new ArrayList<>();

		@Command(name = "copy", description = "Copies a game.", args = {
			@Argument(flag = 'f', name = "force"),
			@Argument(name = "to", argument = "folder", detailed = "Where the copy goes."),
			@Argument(argument = "game")})
		public void copy(String game, Options options)
		{
			calls.add("copy " + game + " to " + options.get("to") + (options.has("f") ? " forced" : ""));
		}

		@Command(name = "tag", args = {
			@Argument(flag = 'n', argument = "name"),
			@Argument(name = "now")})
		public void tag(Options options)
		{
			calls.add("tag " + options.get("n") + (options.has("now") ? " now" : ""));
		}
	}

	@Test
	void runsACommandWithOptionsAndPrintsItsUsage()
	{
		var commands = new Commands();
		// The options come before the game name, and force is given by its short flag -f; "copy
		// Pong to /tmp/x forced" shows that --to, -f and the game were all bound.
		CommandLineUtils.run(commands, Map.of(), new String[] { "copy", "--to", "/tmp/x", "-f", "Pong" });
		assertThat(commands.calls).containsExactly("copy Pong to /tmp/x forced");

		var sb = new StringBuilder();
		CommandLineUtils.printUsage(sb, commands, Map.of(), "copy", UsageDetailLevel.SHOW_ALL_OPTIONS);
		// The synopsis shows force by its long name although it also has a flag, and the
		// positional game comes last in angle brackets.
		assertThat(sb.toString()).contains(
			"Synopsis:\n    copy --force --to <folder> <game>\n",
			"Description:\n    Copies a game.\n",
			"Options:\n    -f,--force\n",
			"    --to <folder>\n        Where the copy goes.\n",
			"Arguments:\n    game\n");
	}

	@Test
	void requiredFlagsWithOnlyAShortOrOnlyALongNameAreFound()
	{
		var commands = new Commands();
		// -n has only a short flag and --now only a long name, so each must be found by its one
		// name.
		CommandLineUtils.run(commands, Map.of(), new String[] { "tag", "-n", "v1", "--now" });
		assertThat(commands.calls).containsExactly("tag v1 now");
	}
}
