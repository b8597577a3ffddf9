package callera.sw.core.platform.haxe;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import callera.core.api.IdeMode;
import callera.core.api.tasks.TaskStateHandle;
import callera.core.io.scan.DefaultSubScanner;
import callera.core.io.scan.StackScanner;
import callera.sw.app.tasks.buildgame.BuildErrorsWindow;
import callera.sw.core.lib.game.Game;
import callera.sw.core.platform.haxe.sourcemap.HXError;

/**
 * Reads what the Haxe compiler prints. Its messages about source lines,
 * "File.hx:12: characters 5-10 : Unknown identifier : x" (or "lines 3-8", and "Warning : " before
 * the text of a warning), become HXErrors, with the file's path made full against the folder the
 * compiler ran in. Once it has ended, its errors are shown together.
 */
public class HaxeCompilerScanner extends DefaultSubScanner
{
	private static final Pattern MESSAGE = Pattern.compile("^(.+?\\.hx):(\\d+): (?:characters? \\d+(?:-\\d+)?|lines \\d+-\\d+) : (.*)$");
	private static final Pattern WARNING = Pattern.compile("^(?:\\(\\w+\\) )?Warning : ");

	private final Game game;
	private final Path workingDir;
	private final List<HXError> errors = new ArrayList<>();
	private final List<String> otherErrors = new ArrayList<>();
	private boolean reported;

	/**
	 * @param game the game whose sources are compiled, or null for other sources
	 */
	public HaxeCompilerScanner(Game game, Path workingDir)
	{
		this.game = game;
		this.workingDir = workingDir;
	}

	@Override
	public StackScanner.ParseResult handleLine(Logger log, String output, TaskStateHandle task)
	{
		Matcher m = MESSAGE.matcher(output);

		if(m.matches())
		{
			Matcher w = WARNING.matcher(m.group(3));
			boolean warning = w.find();
			String reason = warning ? m.group(3).substring(w.end()) : m.group(3);
			String file = workingDir == null ? m.group(1) : workingDir.resolve(m.group(1)).normalize().toString();

			errors.add(new HXError(file, Integer.parseInt(m.group(2)), reason, warning));

			if(warning)
			{
				log.warn(output);
				return null;
			}

			log.error(output);
			report();
		}
		else if(output.startsWith("Error") || output.startsWith("Uncaught exception"))
		{
			otherErrors.add(output);
			log.error(output);
			report();
		}
		else
		{
			log.info(output);
		}

		return null;
	}

	/**
	 * The messages about source lines, warnings among them, in the order printed.
	 */
	public List<HXError> haxeErrorResults()
	{
		return errors;
	}

	/**
	 * Adds, at the first error, the notification that shows every error found by the end.
	 */
	private void report()
	{
		if(reported)
		{
			return;
		}

		reported = true;
		addCustomError(notif ->
		{
			List<HXError> lineErrors = errors.stream().filter(e -> !e.isWarning()).toList();

			if(IdeMode.isTextMode() || lineErrors.isEmpty())
			{
				StringBuilder text = new StringBuilder();
				lineErrors.forEach(e -> text.append(e).append('\n'));
				otherErrors.forEach(e -> text.append(e).append('\n'));
				notif.showErrorWithTextArea("Haxe Compile Errors", "Your game could not be compiled.", text.toString());
			}
			else
			{
				new BuildErrorsWindow(game, lineErrors);
			}
		});
	}
}
