package callera.sw.core.tasks;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.io.FileHelper;
import callera.core.loc.LanguagePack;

/**
 * Writes a game's folder into an archive (a zip named NAME.callera) where the user chooses. The
 * archive holds what the folder holds, with the folder's files at its top.
 */
public class ExportProjectTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final String EXTENSION = ".callera";

	private final String location;
	private final String name;

	/**
	 * @param location the game's folder
	 * @param name the game's name, which the archive is named after
	 */
	public ExportProjectTask(String location, String name)
	{
		super("Exporting Game");
		this.location = location;
		this.name = name;
	}

	@Override
	public void runTask(Task task)
	{
		File chosen = task.prompt.showSaveFileChooser(name + EXTENSION);
		if(chosen == null)
		{
			throw task.cancellation();
		}
		String archive = StringUtils.appendIfMissing(chosen.getAbsolutePath(), EXTENSION);

		task.setTaskState(lang.get("task.export.state", name));
		task.io.zip(location, archive);

		task.setNotifySuccessAction(() -> task.notif.showExportSuccess(archive, FileHelper.RevealAction.SELECT, lang.get("task.export.success", name)));
	}
}
