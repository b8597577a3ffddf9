package callera.core.api.tasks;

import java.io.File;

/**
 * Questions a running task asks the user, answered by the GUI or the console.
 */
public interface TaskPrompts
{
	/**
	 * Asks where to save, suggesting the given file. Null means the user declined.
	 */
	File showSaveFileChooser(String selectedFile);
}
