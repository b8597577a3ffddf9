/*
 * Builds a block reference for a game in a background task, from its definitions that are not
 * hidden and have a palette template. They are grouped by category in the categories' natural
 * order, and each category is sorted by tag. The text is written to block-reference.txt in the
 * game's folder. Success is reported with the file's path; a failed write fails the task, naming
 * that path.
 */
package callera.automation;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import callera.core.api.tasks.TaskManager;
import callera.core.io.FileHelper;
import callera.core.lib.code.design.Definition;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.CodePrinter;

/**
 * Writes the reference of the blocks a game's behaviors can use: every shown block, by
 * category, as its palette template prints, with its tag and what it returns. The file goes into
 * the game's folder (block-reference.txt).
 */
public final class PaletteBlocksGenerator
{
	private static final LanguagePack lang = LanguagePack.get();

	private PaletteBlocksGenerator()
	{
	}

	public static void run(Game game)
	{
		TaskManager.runTask("Generate Block Reference", task ->
		{
			// The TreeMap supplier sorts the category sections; a plain groupingBy map would give
			// no fixed order.
			Map<Definition.Category, List<Definition>> byCategory = game.getDefinitions().values().stream()
				.filter(d -> !d.hidden && d.guiTemplate != null)
				.collect(Collectors.groupingBy(d -> d.category, () -> new TreeMap<>(), Collectors.toList()));

			StringBuilder text = new StringBuilder();
			for(Map.Entry<Definition.Category, List<Definition>> entry : byCategory.entrySet())
			{
				text.append("== ").append(entry.getKey().name().toLowerCase()).append(" ==\n");
				entry.getValue().sort(Comparator.comparing(d -> d.tag));
				for(Definition d : entry.getValue())
				{
					// Cancellation is checked for each block, so a cancelled task stops before any
					// file is written.
					task.returnIfCanceled();
					// Each line reads "tag: template", with " -> ReturnType" added for blocks that
					// return a value.
					text.append(d.tag).append(": ").append(CodePrinter.printTemplate(d).string());
					if(d.getReturnType() != null)
					{
						text.append(" -> ").append(d.getReturnType());
					}
					text.append('\n');
				}
				text.append('\n');
			}

			File file = game.getFile("block-reference.txt");
			try
			{
				FileHelper.writeStringToFile(file, text.toString());
			}
			catch(IOException e)
			{
				// The thrown failure ends the task, so the success action below is never set.
				throw task.failWithError(lang.get("automation.blockrefs.error"), file.getAbsolutePath(), e);
			}
			task.setNotifySuccessAction(() -> task.notif.showExportSuccess(file.getAbsolutePath(), FileHelper.RevealAction.SELECT, lang.get("automation.blockrefs.success")));
		});
	}
}
