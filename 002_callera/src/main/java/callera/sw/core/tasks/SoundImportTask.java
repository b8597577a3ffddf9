package callera.sw.core.tasks;

import java.io.File;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.lib.sound.SoundFormat;
import callera.sw.core.lib.sound.ISoundClip;

/**
 * Brings a sound file the user chose into the scratch folder as convert-ID.mp3 or convert-ID.ogg,
 * where the sound editor checks it before the sound takes it.
 */
public class SoundImportTask
{
	private final String srcPath;
	private final ISoundClip model;
	private final SoundFormat format;
	
	public SoundImportTask(String srcPath, ISoundClip model, SoundFormat format)
	{
		this.srcPath = srcPath;
		this.model = model;
		this.format = format;
	}
	
	/**
	 * Copies the file over any earlier scratch copy of the same sound and format; a file that
	 * cannot be read fails the task.
	 */
	public void copySound(Task task)
	{
		File dest = LocationProvider.DefaultLocations.getFile(Locations.TEMP_SCRATCH, "convert-" + model.getID() + "." + format.getExtension());
		task.io.copyFile(new File(srcPath), dest);
	}
}
