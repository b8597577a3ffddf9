package callera.sw.app.tasks;

import java.io.File;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

import callera.app.comp.Prompt;
import callera.core.api.Choice;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.FileFilter;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SW;

/**
 * Imports a game or kit archive (NAME.callera, or a zip) into the workspace's games, under the
 * archive's name. The game's files may lie at the archive's top or in one folder there. A game of
 * the same name is only replaced when the user agrees.
 */
public class ImportGameTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final File archive;

	public ImportGameTask(File archive)
	{
		super("Importing Game");
		this.archive = archive;
	}

	/**
	 * Asks for the archive, then imports it.
	 */
	public static void importGameWithFileChooser()
	{
		FileFilter archives = f -> f.isDirectory() || f.getName().toLowerCase().endsWith(".callera") || f.getName().toLowerCase().endsWith(".zip");
		File chosen = Prompt.showOpenFileChooser(lang.get("welcome.importgame"), archives);
		if(chosen != null)
		{
			importGame(chosen);
		}
	}

	public static void importGame(File archive)
	{
		new ImportGameTask(archive).begin();
	}

	@Override
	public void runTask(Task task)
	{
		String name = FilenameUtils.getBaseName(archive.getName());
		task.setTaskState(lang.get("task.import.state", name));

		File unpacked = LocationProvider.DefaultLocations.getFile(Locations.TEMP_SCRATCH, "import-" + System.nanoTime());
		unpacked.mkdirs();
		try
		{
			task.io.unzip(archive, unpacked);

			File gameFolder = unpacked;
			File[] top = unpacked.listFiles();
			if(!new File(unpacked, "game.xml").isFile() && top != null && top.length == 1 && new File(top[0], "game.xml").isFile())
			{
				gameFolder = top[0];
			}
			if(!new File(gameFolder, "game.xml").isFile())
			{
				throw task.failWithError(lang.get("task.import.notgame"), archive.getName());
			}

			File target = new File(Locations.getGameLocation(name));
			if(target.exists())
			{
				if(task.prompt.showYesCancelPrompt(lang.getAbbreviated("globals.replace.game", name), "") != Choice.YES)
				{
					throw task.cancellation();
				}
				task.io.delete(target);
			}

			task.io.copyDirectory(gameFolder, target);
		}
		finally
		{
			task.io.delete(unpacked);
		}

		SwingUtilities.invokeLater(() -> SW.get().getApp().refreshWelcomeCenter());
		task.setNotifySuccessAction(() -> task.notif.showInfo(lang.get("task.import.success", name), ""));
	}
}
