package callera.sw.app.tasks;

import javax.swing.SwingUtilities;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.animation.FrameImportDialog;

/**
 * Cuts the frames of the import dialog's sheet into its animation or tileset, then lets the
 * dialog finish on the event thread.
 */
public class FrameImportTask extends TaskDefinition
{
	private static final LanguagePack lang = LanguagePack.get();

	private final FrameImportDialog dialog;

	public FrameImportTask(FrameImportDialog dialog)
	{
		super("Importing Frames");
		this.dialog = dialog;
	}

	@Override
	public void runTask(Task task)
	{
		task.setTaskState(lang.get("msg.importing"));
		dialog.runImport();
		SwingUtilities.invokeLater(dialog::finishImport);
	}
}
