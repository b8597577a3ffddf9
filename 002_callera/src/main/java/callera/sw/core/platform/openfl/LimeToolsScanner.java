/*
 * Reads lime/OpenFL command-line output one line at a time during a build. It updates the task
 * state on recognised progress lines, logs routine lines at debug or trace and everything else at
 * info, and turns two known failure messages into user-facing errors. When a known subtool starts,
 * it returns an ActivateSubtool result so that tool's lines go to another scanner until its finish
 * line appears; every other path returns null.
 */
package callera.sw.core.platform.openfl;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.StackScanner;

public class LimeToolsScanner extends DefaultSubScanner
{
	@Override
	public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task)
	{
		// Empty lines are logged and dropped before any other matching.
		if(output.isEmpty())
		{
			log.debug(output);
			return null;
		}

		// These state checks are separate from the chain below, so a line such as "Running
		// command: BUILD" also reaches the final else and is logged at info.
		if(output.startsWith("OpenFL Command-Line Tools"))
		{
			task.setTaskState("Started OpenFL...");
		}
		else if(output.equals("Running command: UPDATE"))
		{
			task.setTaskState("Updating Assets...");
		}
		else if(output.equals("Running command: BUILD"))
		{
			task.setTaskState("Building...");
		}

		// Fixed banner lines are matched exactly, trailing spaces included, and logged only at
		// trace.
		if(output.equals(" .d88 88b.                             888888b 888 ")
			|| output.equals("d88P\" \"Y88b                            888     888 ")
			|| output.equals("888     888                            888     888 ")
			|| output.equals("888     888 88888b.   .d88b.  88888b.  8888888 888 ")
			|| output.equals("888     888 888 \"88b d8P  Y8b 888 \"88b 888     888 ")
			|| output.equals("888     888 888  888 88888888 888  888 888     888 ")
			|| output.equals("Y88b. .d88P 888 d88P Y8b.     888  888 888     888 ")
			|| output.equals(" \"Y88 88P\"  88888P\"   \"Y8888  888  888 888     \"Y888P ")
			|| output.equals("            888                                   ")
			|| output.equals(" ___     ")
			|| output.equals("/\\_ \\    __                       ")
			|| output.equals("\\//\\ \\  /\\_\\    ___ ___      __   ")
			|| output.equals("  \\ \\ \\ \\/\\ \\ /' __` __`\\  /'__`\\ ")
			|| output.equals("   \\_\\ \\_\\ \\ \\/\\ \\/\\ \\/\\ \\/\\  __/ ")
			|| output.equals("   /\\____\\\\ \\_\\ \\_\\ \\_\\ \\_\\ \\____\\")
			|| output.equals("   \\/____/ \\/_/\\/_/\\/_/\\/_/\\/____/"))
		{
			log.trace(output);
		}
		else if(output.startsWith(" - Running command:"))
		{
			log.debug(output);

			// Known subtools get their own scanner until their finish marker appears
			var command = output.substring(" - Running command: ".length());
			var commandName = StringUtils.substringBefore(command, ' ');
			// Example: " - Running command: haxelib run hxcpp Build.xml" gives command "haxelib
			// run hxcpp Build.xml" and commandName "haxelib", which the haxelib step below
			// replaces with "hxcpp". The end marker is fixed before that step, as " - Finished
			// running command: haxelib".
			var endMarker = " - Finished running command: " + commandName;

			// The leading "./" is removed only for the name check, e.g. "./gradlew" matches
			// gradlew while the end marker keeps "./gradlew".
			if(commandName.startsWith("./"))
			{
				commandName = commandName.substring(2);
			}

			if(commandName.equals("haxelib"))
			{
				var parts = command.split(" ");
				if(parts[1].equals("run"))
				{
					commandName = parts[2];
				}
			}

			if(commandName.equals("haxe")
				|| commandName.equals("hxcpp")
				|| commandName.equals("xcodebuild")
				|| commandName.equals("gradlew"))
			{
				return new StackScanner.ActivateSubtool(commandName, endMarker::equals);
			}
		}
		else if(output.startsWith(" - Embedding asset:")
			|| output.startsWith(" - Copying file:")
			|| output.startsWith(" - Writing file:")
			|| output.startsWith(" - Copying template file")
			|| output.startsWith(" - Copying library file")
			|| output.startsWith(" - Creating directory:")
			|| output.startsWith(" - Changing directory:")
			|| output.startsWith(" - Running process:")
			|| output.startsWith(" - Using project file:")
			|| output.startsWith(" - Reading Lime config:"))
		{
			log.debug(output);
		}
		else if(output.contains("Error: Cannot copy to") && output.contains("is the file in use?"))
		{
			// Reported as a generic build error with advice, while the raw line goes to the error
			// log.
			addGenericErrorWithDetails("Your game could not be written, because the destination file appears to be in use. Make sure you have closed all previous instances of your game, and use Run -> Clean Project.");
			log.error(output);
		}
		else if(output.contains("max_string_size reached"))
		{
			addGenericErrorWithDetails("Your game could not be built, because one of your images is too large to be included. Check your backgrounds and actors with large sprite sheets. (max_string_size reached)");
			log.error(output);
		}
		else
		{
			log.info(output);
		}

		return null;
	}
}
