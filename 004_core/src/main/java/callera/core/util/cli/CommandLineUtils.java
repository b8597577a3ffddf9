/*
 * Turns annotated public methods into command-line commands. run takes the command name from the
 * first argument, and resolveCommand finds that command on the main target or on a contributor
 * object. parseCommand then sorts the remaining tokens into flags, option values and positional
 * arguments, and RunnableCommand.run checks them and invokes the method reflectively. A
 * contributor's command can be called by its bare name when that name is unique across all
 * objects, or as "@contributorId:name".
 */
package callera.core.util.cli;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class CommandLineUtils
{
	private static final Logger log = Logger.getLogger(CommandLineUtils.class);

	/**
	 * The annotated method must take one String per required positional argument followed by an
	 * Options parameter, because RunnableCommand.run invokes it in that shape.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.METHOD})
	public @interface Command
	{
		String name() default "";
		String description() default "";
		String detailed() default "";
		Argument[] args() default {};
	}

	// '\0' for null
	public @interface Argument
	{
		/**
		 * An argument with neither flag nor name is positional. A non-empty argument() makes a
		 * named option take the next token as its value; for a positional argument it is the
		 * placeholder shown in usage.
		 */
		char flag() default '\0';
		String name() default "";
		String argument() default "";
		boolean optional() default false;
		String detailed() default "";
	}

	public static record RunnableCommand(Command command, Method method)
	{
		/**
		 * Returns false only when validation fails, which makes the caller print usage; a
		 * reflection error or more than five positional values is logged and still returns true.
		 */
		public boolean run(Object target, Options options)
		{
			Argument[] args = command.args();
			int numListed = 0;

			for(int i = 0; i < args.length; i++)
			{
				if(args[i].optional())
					continue;

				// A required named argument passes if it appears as a flag or with a value under
				// its short or long key; required arguments with neither form are only counted
				// here.
				boolean hasShortName = args[i].flag() != '\0';
				boolean hasLongName = !args[i].name().equals("");
				boolean named = hasShortName || hasLongName;
				if(named && !options.has("" + args[i].flag()) && !options.has(args[i].name())
					&& options.get("" + args[i].flag()) == null && options.get(args[i].name()) == null)
				{
					if(hasShortName && hasLongName)
						CommandLineUtils.log.error(String.format(
							"Missing required flag: %s | %s", "" + args[i].flag(), args[i].name()));
					else
						CommandLineUtils.log.error(String.format(
							"Missing required flag: %s", hasShortName ? "" + args[i].flag() : args[i].name()));
					return false;
				}
				if(!named)
					numListed++;
			}

			// Optional positional arguments are not counted, and the received count must match
			// exactly; e.g. two required positionals with tokens "a b c" log Expected 2, received
			// 3.
			int expected = numListed;
			int received = options.getListedArguments().size();
			if(expected != received)
			{
				CommandLineUtils.log.error(String.format("Incorrect number of arguments for command '%s'.", this.command.name()));
				CommandLineUtils.log.error(String.format("Expected %d, received %d.", expected, received));
				return false;
			}

			try
			{
				String[] arguments = options.getListedArguments().toArray(new String[options.getListedArguments().size()]);
				// Positional values are passed in order with Options last; a method whose
				// parameters don't match makes invoke throw IllegalArgumentException, which is
				// caught below.
				switch(expected)
				{
					case 0:	this.method.invoke(target, options); break;
					case 1:	this.method.invoke(target, arguments[0], options); break;
					case 2:	this.method.invoke(target, arguments[0], arguments[1], options); break;
					case 3:	this.method.invoke(target, arguments[0], arguments[1], arguments[2], options); break;
					case 4:	this.method.invoke(target, arguments[0], arguments[1], arguments[2], arguments[3], options); break;
					case 5:	this.method.invoke(target, arguments[0], arguments[1], arguments[2], arguments[3], arguments[4], options); break;
					default:CommandLineUtils.log.error("Couldn't invoke method. Too many arguments");
				}
				return true;
			}
			catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
			{
				CommandLineUtils.log.error("Error while running command \"" + this.command.name() + "\"", e);
				return true;
			}
		}
	}

	public static ArrayList<Command> loadCommandList(Class<?> cls)
	{
		var commands = new ArrayList<Command>();
		// getMethods returns public methods, inherited ones included, in no fixed order.
		for(var method : cls.getMethods())
		{
			Command cmd = method.getAnnotation(Command.class);
			if(cmd != null)
				commands.add(cmd);
		}
		return commands;
	}

	public static HashMap<String, RunnableCommand> loadCommandMap(Class<?> cls)
	{
		var commands = new HashMap<String, RunnableCommand>();
		// Keyed by Command.name(); if two methods share a name, the one visited last replaces the
		// other.
		for(var method : cls.getMethods())
		{
			Command cmd = method.getAnnotation(Command.class);
			if(cmd != null)
				commands.put(cmd.name(), new RunnableCommand(cmd, method));
		}
		return commands;
	}

	record ResolveCommandResult(Map<String, RunnableCommand> commands, String commandName, Object target, RunnableCommand command){}

	private static String getFqcn(String source, String commandName)
	{
		return "@" + source + ":" + commandName;
	}

	private static ResolveCommandResult resolveCommand(Object target, Map<String, Object> contributors, String commandName)
	{
		if(getContributedCmd(commandName) instanceof ContributedCommand(String contributorID, String ccmd))
		{
			if(contributors.get(contributorID) instanceof Object contributor)
			{
				var commands = CommandLineUtils.loadCommandMap(contributor.getClass());
				if(commands.get(ccmd) instanceof RunnableCommand rc)
				{
					return new ResolveCommandResult(commands, ccmd, contributor, rc);
				}
				else
				{
					CommandLineUtils.log.error("'" + ccmd + "' isn't a valid command.");
					return null;
				}
			}
			else
			{
				CommandLineUtils.log.error("No command contributor \"" + contributorID + "\" found.");
				return null;
			}
		}

		var commands = CommandLineUtils.loadCommandMap(target.getClass());
		Map<String, List<String>> commandSources = new HashMap<>();
		for(RunnableCommand baseCommand : commands.values())
		{
			commandSources.put(baseCommand.command.name(), new ArrayList<>(List.of("")));
		}

		// Contributor entries overwrite same-named ones in the merged map, but the source list
		// keeps every owner, so a name defined twice is reported as ambiguous below.
		for(Map.Entry<String, Object> entry : contributors.entrySet())
		{
			String contributorId = entry.getKey();
			var contributorCommands = CommandLineUtils.loadCommandMap(entry.getValue().getClass());
			for(Map.Entry<String, RunnableCommand> cmdEntry : contributorCommands.entrySet())
			{
				var sources = commandSources.computeIfAbsent(cmdEntry.getKey(), s -> new ArrayList<>());
				sources.add(contributorId);
				commands.put(cmdEntry.getKey(), cmdEntry.getValue());
			}
		}

		if(commandSources.get(commandName) instanceof List<String> sourceList && !sourceList.isEmpty())
		{
			if(sourceList.size() > 1)
			{
				CommandLineUtils.log.error("Command is ambiguous: " + commandName);
				CommandLineUtils.log.info("Use one of the following:\n" + sourceList.stream()
						.map(s -> "- " + CommandLineUtils.getFqcn(s, commandName))
						.collect(Collectors.joining("\n")));
				return null;
			}

			Object resolvedTarget;
			// The empty source marks the main target; any other source is a contributor id.
			if(sourceList.getFirst().isEmpty())
			{
				resolvedTarget = target;
			}
			else
			{
				resolvedTarget = contributors.get(sourceList.getFirst());
			}

			if(commands.get(commandName) instanceof RunnableCommand rc)
			{
				return new ResolveCommandResult(commands, commandName, resolvedTarget, rc);
			}
			else
			{
				throw new IllegalStateException();
			}
		}
		else
		{
			CommandLineUtils.log.error("'" + commandName + "' isn't a valid command.");
		}

		return null;
	}

	public static void run(Object target, Map<String, Object> contributors, String[] args)
	{
		String commandName;
		// Replacing args keeps parseCommand from seeing any tokens after the command name.
		if(args.length == 0 || args[0].isEmpty())
		{
			commandName = "help";
			args = new String[]{ "help" };
		}
		else
		{
			commandName = args[0];
		}

		{
			var fqcn = commandName;
			var resolved = resolveCommand(target, contributors, fqcn);
			// resolveCommand has already logged the reason. The fallback help is looked up only on
			// the main target and gets the failed name as its Options command, with no flags or
			// values; without a help command nothing is printed.
			if(resolved == null)
			{
				// A command that can't be run goes to help, which tells how to see the usage.
				if(loadCommandMap(target.getClass()).get("help") instanceof RunnableCommand help)
					help.run(target, new Options(commandName, new HashSet<>(), new HashMap<>(), new ArrayList<>()));
				return;
			}

			// An empty Options means parseCommand already logged an error, so nothing runs; a
			// failed validation prints full usage under the name as typed.
			var options = CommandLineUtils.parseCommand(resolved.command, args);
			if(!options.isEmpty())
			{
				boolean success = resolved.command.run(resolved.target, options);
				if(!success)
				{
					var sb = new StringBuilder();
					printUsage(sb, fqcn, resolved.command.command, UsageDetailLevel.SHOW_ALL_OPTIONS);
					log.info(sb.toString());
				}
			}
		}
	}

	static record ContributedCommand(String contributor, String commandName){}

	private static ContributedCommand getContributedCmd(String commandName)
	{
		if(!commandName.startsWith("@"))
			return null;
		if(!commandName.contains(":"))
			return null;
		var contributor = StringUtils.substringBetween(commandName, "@", ":");
		var cmd = commandName.substring(contributor.length() + 2);
		return new ContributedCommand(contributor, cmd);
	}

	// note: on error the returned options have an empty command name, so check isEmpty() before running the command
	public static Options parseCommand(RunnableCommand command, String[] args)
	{
		// args[0] is the command name and is skipped. Every later token starting with "-" is read
		// as a flag, so "-5" passes only as an option's value; all other tokens become positional
		// in order.
		Command cmd = command.command;

		Set<String> flags = new HashSet<String>();
		Map<String, String> namedArgs = new HashMap<String, String>();
		List<String> listedArgs = new ArrayList<String>();
		Map<String, Argument> listedShortFlags = new HashMap<>();
		Map<String, Argument> listedLongFlags = new HashMap<>();

		for(Argument arg : cmd.args())
		{
			if(arg.flag() != '\0')
				listedShortFlags.put("" + arg.flag(), arg);
			if(!arg.name().isEmpty())
				listedLongFlags.put(arg.name(), arg);
		}

		for(int i = 1; i < args.length; i++)
		{
			String current = args[i];

			boolean flag = current.startsWith("--") || current.startsWith("-");

			if(flag)
			{
				boolean longFlag = current.startsWith("--");
				boolean isLast = (i + 1) == args.length;

				String[] flagParts = null;

				if(longFlag)
				{
					current = current.substring(2);
					flagParts = new String[] { current };
				}
				else
				{
					current = current.substring(1);
					// A single dash splits into one part per character, e.g. "-abc" becomes a, b
					// and c, while "--abc" stays one long name.
					flagParts = current.split("");
				}

				if(flagParts.length == 1)
				{
					Argument cliArg = longFlag
							? listedLongFlags.get(flagParts[0])
							: listedShortFlags.get(flagParts[0]);

					if(cliArg == null)
					{
						log.error("'" + flagParts[0] + "' isn't a valid argument.");
						return new Options("", null, null, null);
					}
					// The value is stored under both the short and long key. As the last token the
					// option gets no value and nothing is recorded, so a required one then fails
					// in run.
					if(!cliArg.argument().isEmpty())
					{
						if(!isLast)
						{
							i++;
							String argument = args[i];
							if(cliArg.flag() != '\0')
								namedArgs.put("" + cliArg.flag(), argument);
							if(!cliArg.name().isEmpty())
								namedArgs.put(cliArg.name(), argument);
						}
					}
					else
					{
						// Flags are stored under both keys too, so has() answers for either form.
						if(cliArg.flag() != '\0')
							flags.add("" + cliArg.flag());
						if(!cliArg.name().isEmpty())
							flags.add(cliArg.name());
					}
				}
				else
				{
					// In a grouped short flag every character must be declared, and each is
					// recorded as a plain flag even if it takes a value; no following token is
					// consumed.
					for(String flagPart : flagParts)
					{
						Argument cliArg = listedShortFlags.get(flagPart);
						if(cliArg == null)
						{
							log.error("'" + flagPart + "' isn't a valid argument.");
							return new Options("", null, null, null);
						}
						flags.add(flagPart);
						if(!cliArg.name().isEmpty())
							flags.add(cliArg.name());
					}
				}
			}
			else
			{
				listedArgs.add(current);
			}
		}

		return new Options(command.command.name(), flags, namedArgs, listedArgs);
	}

	/**
	 * The error instance from parseCommand carries null collections, so has, get and
	 * getListedArguments throw NullPointerException on it.
	 */
	public static class Options
	{
		private final String command;
		//names are included with flag stored
		private final Set<String> flags;
		private final Map<String, String> namedArgs;
		private final List<String> listedArgs;

		public Options(String command, Set<String> flags, Map<String, String> namedArgs, List<String> listedArgs)
		{
			this.command = command;
			this.flags = flags;
			this.namedArgs = namedArgs;
			this.listedArgs = listedArgs;
		}

		public boolean isEmpty()
		{
			return this.command.equals("");
		}

		public String getCommand()
		{
			return command;
		}

		public List<String> getListedArguments()
		{
			return listedArgs;
		}

		public boolean has(String option)
		{
			return flags.contains(option);
		}

		/**
		 * Null when the option was absent, given without a value, or used only as a flag.
		 */
		public String get(String option)
		{
			return namedArgs.get(option);
		}
	}

	/**
	 * SIMPLE prints synopsis and description, SHOW_DETAILS adds the detailed text, and
	 * SHOW_ALL_OPTIONS adds section headers and the option and argument lists.
	 */
	public enum UsageDetailLevel
	{
		SIMPLE,
		SHOW_DETAILS,
		SHOW_ALL_OPTIONS,
		;
	}

	public static void printUsage(StringBuilder sb, Object target, Map<String, Object> contributors, UsageDetailLevel detail)
	{
		var commands = CommandLineUtils.loadCommandList(target.getClass());
		for(Command cmd : commands)
		{
			printUsage(sb, cmd.name(), cmd, detail);
			sb.append("\n");
		}
		for(var contributorEntry : contributors.entrySet())
		{
			String prefix = "@" + contributorEntry.getKey() + ":";
			var contributorCommands = CommandLineUtils.loadCommandList(contributorEntry.getValue().getClass());
			for(Command cmd : contributorCommands)
			{
				printUsage(sb, prefix + cmd.name(), cmd, detail);
				sb.append("\n");
			}
		}
	}

	public static void printUsage(StringBuilder sb, Object target, Map<String, Object> contributors, String cmdName, UsageDetailLevel detail)
	{
		// Usage shows the bare command name even when a qualified name was requested.
		var resolved = resolveCommand(target, contributors, cmdName);
		if(resolved == null)
			return;

		printUsage(sb, resolved.commandName, resolved.commands.get(resolved.commandName).command, detail);
	}

	private static void printUsage(StringBuilder sb, String fqcn, Command cmd, UsageDetailLevel level)
	{
		List<Argument> namedArguments = new ArrayList<>();
		List<Argument> listedArguments = new ArrayList<>();
		for(Argument arg : cmd.args())
		{
			if(arg.flag() == '\0' && arg.name().isEmpty())
				listedArguments.add(arg);
			else
				namedArguments.add(arg);
		}

		var synB = new StringBuilder();
		synB.append(fqcn);
		for(Argument arg : namedArguments)
		{
			synB.append(" ");
			if(arg.optional()) synB.append("(");
			if(!arg.name().isEmpty())
				synB.append("--").append(arg.name());
			else
				synB.append("-").append(arg.flag());
			if(!arg.argument().isEmpty())
				synB.append(" <").append(arg.argument()).append(">");
			if(arg.optional()) synB.append(")");
		}
		for(Argument arg : listedArguments)
		{
			synB.append(" ");
			if(arg.optional()) synB.append("(");
			synB.append("<").append(arg.argument()).append(">");
			if(arg.optional()) synB.append(")");
		}
		String synopsis = synB.toString();

		// At SHOW_ALL_OPTIONS the synopsis sits under a "Synopsis:" header; otherwise the synopsis
		// itself is the header.
		if(level == UsageDetailLevel.SHOW_ALL_OPTIONS)
		{
			printHeader(sb, "Synopsis:");
			printBody(sb, synopsis, 1);
			sb.append("\n");
		}
		else
		{
			printHeader(sb, synopsis);
		}

		if(!cmd.description().isEmpty())
		{
			if(level == UsageDetailLevel.SHOW_ALL_OPTIONS)
				printHeader(sb, "Description:");
			printBody(sb, cmd.description(), 1);
			sb.append("\n");
		}

		if(level != UsageDetailLevel.SIMPLE)
		{
			if(!cmd.detailed().isEmpty())
			{
				printBody(sb, cmd.detailed(), 1);
				sb.append("\n");
			}
		}

		if(level == UsageDetailLevel.SHOW_ALL_OPTIONS)
		{
			if(cmd.args().length > 0)
			{
				if(!namedArguments.isEmpty())
					printHeader(sb, "Options:");
				// Each option line shows every form it has, e.g. "-v,--verbose <level>", with its
				// detailed text indented one level deeper.
				var argSb = new StringBuilder();
				for(Argument arg : namedArguments)
				{
					argSb.setLength(0);
					if(arg.flag() != '\0')
						argSb.append("-").append(arg.flag());
					if(arg.flag() != '\0' && !arg.name().isEmpty())
						argSb.append(",");
					if(!arg.name().isEmpty())
						argSb.append("--").append(arg.name());
					if(!arg.argument().isEmpty())
						argSb.append(" <").append(arg.argument()).append(">");
					printBody(sb, argSb.toString(), 1);
					if(!arg.detailed().isEmpty())
					{
						printBody(sb, arg.detailed(), 2);
					}
					sb.append("\n");
				}

				if(!listedArguments.isEmpty())
					printHeader(sb, "Arguments:");
				for(Argument arg : listedArguments)
				{
					printBody(sb, arg.argument(), 1);
					if(!arg.detailed().isEmpty())
					{
						printBody(sb, arg.detailed(), 2);
					}
					sb.append("\n");
				}
			}
		}
	}

	private static void printHeader(StringBuilder sb, String text)
	{
		sb.append(text).append("\n");
	}

	public static void printBody(StringBuilder sb, String text, int depth)
	{
		// Each depth level indents four spaces within an 80-column wrap.
		sb.append(wordWrap(text, 80, depth * 4)).append("\n");
	}

	/**
	 * An empty string gives an empty array, where String.split would give one empty element; the
	 * separator is a regular expression.
	 */
	public static String[] splitUnlessEmpty(String s, String separator)
	{
		if(s.isEmpty())
			return new String[0];
		return s.split(separator);
	}

	/**
	 * The separator is taken literally and goes only between parts; no parts give an empty string.
	 */
	public static String join(String[] parts, String separator)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < parts.length; i++)
		{
			if(i > 0)
				sb.append(separator);
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * Splits on spaces only, so runs of spaces collapse and newlines stay inside words. Each line
	 * starts with padding spaces, and a word longer than a whole line is still placed unbroken.
	 */
	public static String wordWrap(String source, int width, int padding)
	{
		StringTokenizer tokenizer = new StringTokenizer(source, " ");
		StringBuilder sb = new StringBuilder();
		int lineLength = 0;
		boolean firstWord = true;

		for(; lineLength < padding; lineLength++)
		{
			sb.append(" ");
		}

		while (tokenizer.hasMoreTokens())
		{
			String nextToken = tokenizer.nextToken();
			if(!firstWord)
			{
				if(lineLength != 80)
				{
					sb.append(" ");
					lineLength += 1;
				}
			}
			// The separating space is added before this check, so a wrapped line ends in a space;
			// e.g. at 76 characters plus the space, a 5-character word reaches 82 and wraps.
			if ((lineLength + nextToken.length()) > width)
			{
				if(lineLength != 80)
				{
					sb.append("\n");
				}
				lineLength = 0;
				firstWord = true;

				for(; lineLength < padding; lineLength++)
				{
					sb.append(" ");
				}
			}
			sb.append(nextToken);
			lineLength += nextToken.length();

			firstWord = false;
		}
		return sb.toString();
	}
}
