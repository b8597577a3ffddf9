/*
 * Command-line entry point that parses a few leading flags, sets up text mode, logging and
 * configuration, then hands the remaining arguments to CommandLineUtils. Without --project those
 * arguments are run against AppCli, which only offers help. With --project the loader prepares the
 * runtime and opens the named game, and the arguments after the project name are run against a
 * ProjectCli, whose commands are extended by the active extensions gathered in its contributors
 * map. Logging and configuration are initialized before either path runs.
 */
package callera.sw.cli;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import callera.core.Config;
import callera.core.SWC;
import callera.core.api.IdeMode;
import callera.core.ext.ExtensionManager;
import callera.core.lib.IProject;
import callera.core.log.LogManager;
import callera.core.util.cli.CommandLineUtils;
import callera.sw.app.main.SW;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.LaunchConfigurations;

public class Cli
{
	private static final Logger log = Logger.getLogger(Cli.class);

	public static void main(String[] args)
	{
		List<String> mainArgs = new ArrayList<>();

		int argIndex = 0;
		Level logLevel = Level.INFO;
		String useProject = null;
		// Scans arguments until the list ends or a project name is read. For example, -debug x
		// --project Demo build y gives DEBUG logging, mainArgs [x] and project Demo, and leaves
		// build y for the project commands; mainArgs is not used once a project is given.
		arguments:
		while (argIndex < args.length)
		{
			String arg = args[argIndex++];
			switch (arg)
			{
				case "-debug" -> logLevel = Level.DEBUG;
				case "--project" ->
				{
					// A trailing --project with no name after it is ignored and the loop ends
					// normally.
					if (argIndex < args.length)
					{
						useProject = args[argIndex++];
						// Leaving the loop here stops flag parsing, so a later -debug reaches the
						// project commands as an ordinary argument.
						break arguments;
					}
				}
				default ->
				{
					mainArgs.add(arg);
				}
			}
		}

		IdeMode.useTextMode();
		
		LogManager.initialize("prefs" + File.separator + "log4j.xml", logLevel == Level.DEBUG, logLevel);
		Config.initialize(true);

		if (useProject != null)
		{
			List<String> projectArgs = new ArrayList<>();

			while (argIndex < args.length)
			{
				String arg = args[argIndex++];
				projectArgs.add(arg);
			}

			CliGameLoader.prepareCallera();
			Game loadedGame = CliGameLoader.loadGame(useProject);

			if (loadedGame == null)
			{
				log.error("Project \"" + useProject + "\" not found.");
				return;
			}

			ProjectCli projectCli = new ProjectCli(loadedGame);

			CommandLineUtils.run(projectCli, projectCli.contributors, projectArgs.toArray(String[]::new));
		}
		else 
		{
			CommandLineUtils.run(new AppCli(), Map.of(), mainArgs.toArray(String[]::new));
		}
	}
	
	public static class AppCli
	{
		@CommandLineUtils.Command(
			name = "help",
			description = "See usage information.",
			args = {
				@CommandLineUtils.Argument(
					name = "detailed",
					detailed = "Show more details about each command on the main listing.",
					optional = true
				),
				@CommandLineUtils.Argument(
					name = "topic",
					flag = 't',
					argument = "command",
					optional = true,
					detailed = "Display the help information for a specific command."
				)
			}
		)
		public void help(CommandLineUtils.Options opt)
		{
			if (opt.getCommand().equals("help"))
			{
				log.info("Callera CLI interface -- " + SW.getVersionString(true));
			}
			
			// also reached when another command was given
			if (!opt.getCommand().equals("help"))
			{
				log.info("Run 'callera -cli help' to see usage.");
			}
			else if (opt.get("topic") != null)
			{
				StringBuilder sb = new StringBuilder();
				// No contributors are passed here, unlike in ProjectCli, so only this class's own
				// commands are described.
				CommandLineUtils.printUsage(sb, this, Map.of(), opt.get("topic"), CommandLineUtils.UsageDetailLevel.SHOW_ALL_OPTIONS);
				log.info(sb.toString());
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Usage:\n\n");
				CommandLineUtils.UsageDetailLevel detailLevel = opt.has("detailed") ? CommandLineUtils.UsageDetailLevel.SHOW_DETAILS : CommandLineUtils.UsageDetailLevel.SIMPLE;
				 CommandLineUtils.printUsage(sb, this, Map.of(), detailLevel);
				sb.append("Use '--project \"project name\"' to load a project and see more options.");
				log.info(sb.toString());
			}
		}
	}

	public static class ProjectCli
	{
		final IProject project;
		final Map<String, Object> contributors;

		public ProjectCli(IProject project)
		{
			this.project = project;

			// Global active extensions are added first and the project's active toolset extensions
			// second, so on a duplicate key the toolset entry replaces the global one.
			this.contributors = new HashMap<>();
			this.contributors.putAll(SWC.get(ExtensionManager.class).getActiveExtensions());
			this.contributors.putAll(project.getExtensionManager().getActiveToolsetExtensions());
		}

		@CommandLineUtils.Command(
			name = "help",
			description = "See usage information.",
			args = {
				@CommandLineUtils.Argument(
					name = "detailed",
					detailed = "Show more details about each command on the main listing.",
					optional = true
				),
				@CommandLineUtils.Argument(
					name = "topic",
					flag = 't',
					argument = "command",
					optional = true,
					detailed = "Display the help information for a specific command."
				)
			}
		)
		public void help(CommandLineUtils.Options opt)
		{
			if (opt.getCommand().equals("help"))
			{
				log.info("Callera CLI interface -- " + SW.getVersionString(true));
				log.info("Project: " + project.getName());
			}

			// also reached when another command was given
			if (!opt.getCommand().equals("help"))
			{
				log.info("Run 'callera -cli --project [project name] help' to see usage.");
			}
			else if (opt.get("topic") != null)
			{
				StringBuilder sb = new StringBuilder();
				CommandLineUtils.printUsage(sb, this, contributors, opt.get("topic"), CommandLineUtils.UsageDetailLevel.SHOW_ALL_OPTIONS);
				log.info(sb.toString());
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Usage:\n\n");
				CommandLineUtils.UsageDetailLevel detailLevel = opt.has("detailed") ? CommandLineUtils.UsageDetailLevel.SHOW_DETAILS : CommandLineUtils.UsageDetailLevel.SIMPLE;
				CommandLineUtils.printUsage(sb, this, contributors, detailLevel);
				log.info(sb.toString());
			}
		}

		/**
		 * Shared by all ProjectCli instances; null until enablePublishing first runs.
		 */
		private static LaunchConfigurations launchConfigurations;

		public static void enablePublishing()
		{
			// Later calls see the non-null field and return at once; registering in SWC makes the
			// loaded configurations reachable through SWC.get for later lookups.
			if (launchConfigurations == null)
			{
				// Loads and registers the default launch configurations once.
				launchConfigurations = new LaunchConfigurations();
				launchConfigurations.loadDefault();
				SWC.set(LaunchConfigurations.class, launchConfigurations);
			}
		}
	}
}
