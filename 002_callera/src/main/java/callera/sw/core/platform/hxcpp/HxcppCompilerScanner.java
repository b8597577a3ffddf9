package callera.sw.core.platform.hxcpp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.StackScanner;

/**
 * Reads what hxcpp prints while it compiles and links the C++ of a game: the task tells how far
 * it has got, and hxcpp's own errors ("Error: ...") and the C++ compiler's ("src/Main.cpp:12:5:
 * error: ..." or, from MSVC, "src\Main.cpp(12): error C2065: ...") are shown together once it
 * has ended.
 */
public class HxcppCompilerScanner extends DefaultSubScanner
{
	private static final Pattern COMPILER_ERROR = Pattern.compile("^.+?(?::\\d+(?::\\d+)?:|\\(\\d+(?:,\\d+)?\\)\\s*:) (?:fatal )?error\\b.*$");

	private final Task task;
	private final List<String> errors = new ArrayList<>();
	private int compiled;

	public HxcppCompilerScanner(Task task)
	{
		this.task = task;
	}

	@Override
	public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle state)
	{
		if(output.startsWith("Error:") || COMPILER_ERROR.matcher(output).matches())
		{
			if(errors.isEmpty())
			{
				addCustomError(notif -> notif.showErrorWithTextArea("Native Build Failed", "The C++ of your game could not be compiled.", String.join("\n", errors)));
			}

			errors.add(output);
			log.error(output);
		}
		else if(output.startsWith("Compiling group:"))
		{
			task.setTaskState("Compiling C++ (" + output.substring("Compiling group:".length()).trim() + ")");
			log.debug(output);
		}
		else if(output.matches("^\\s*(g\\+\\+|gcc|clang\\+\\+|clang|cl\\.exe|xcrun)\\b.*"))
		{
			task.setTaskState("Compiling C++ (" + ++compiled + " files)");
			log.debug(output);
		}
		else if(output.startsWith("Link:"))
		{
			task.setTaskState("Linking");
			log.info(output);
		}
		else
		{
			log.info(output);
		}

		return null;
	}
}
