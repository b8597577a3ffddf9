package callera.sw.core.platform.xcode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.StackScanner;

/**
 * Reads xcodebuild's output: it logs errors and warnings as such, tells the task which step runs,
 * and once the build or archive has failed reports the errors it saw. The lines of a run script
 * phase (after "PhaseScriptExecution &lt;name&gt; ...") up to the next step go to
 * {@link #parseScriptInvocation}.
 */
public class XcodebuildScanner extends DefaultSubScanner
{
	private static final Pattern SCRIPT_PHASE = Pattern.compile("^PhaseScriptExecution ((?:\\\\ |[^ ])+) ");
	private static final Pattern ERROR = Pattern.compile("(^|: )(fatal )?error: ");
	private static final Pattern WARNING = Pattern.compile("(^|: )warning: ");
	private static final Pattern FAILED = Pattern.compile("^\\*\\* [A-Z ]+ FAILED \\*\\*");

	/** A line that starts a step: not indented and not empty. */
	private static final Predicate<String> STEP_START = line -> !line.isEmpty() && !Character.isWhitespace(line.charAt(0));

	private final List<String> errors = new ArrayList<>();
	private String script;

	@Override
	public StackScanner.ParseResult handleLine(Logger logger, String str, TaskStateHandle state)
	{
		if (ERROR.matcher(str).find())
		{
			errors.add(str.trim());
			logger.error(str);
		}
		else if (WARNING.matcher(str).find())
		{
			logger.warn(str);
		}
		else if (FAILED.matcher(str).find())
		{
			logger.error(str);
			if (errors.isEmpty())
				addGenericError();
			else
			{
				String text = String.join("\n", errors);
				addCustomError(notif -> notif.showErrorWithTextArea("Xcode Build Failed", "xcodebuild reported these errors:", text));
			}
		}
		else
		{
			logger.info(str);
		}

		if (STEP_START.test(str))
		{
			Matcher m = SCRIPT_PHASE.matcher(str);
			script = m.find() ? m.group(1).replace("\\ ", " ") : null;
			if (script != null)
				state.setTaskState("Running " + script);
		}
		else if (script != null && !str.isEmpty())
		{
			return parseScriptInvocation(script, str, STEP_START);
		}
		return null;
	}

	/**
	 * Looks at a line of a run script phase: the commands it runs come first, indented, then what
	 * they print. By default the lines after it go to the scanner registered under the phase's
	 * name, when read through a {@link StackScanner}.
	 *
	 * @param task the phase's name, as "Build Haxe"
	 * @param endOfScript tells the line that ends the phase's lines
	 * @return null to go on here
	 */
	protected StackScanner.ParseResult parseScriptInvocation(String task, String str, Predicate<String> endOfScript)
	{
		return new StackScanner.ActivateSubtool(task, endOfScript);
	}
}
