package callera.core.api.tasks;

import java.io.File;
import java.util.List;

import callera.core.api.Choice;

/**
 * Questions a running task asks the user, answered by the GUI or the console.
 */
public interface TaskPrompts
{
	/**
	 * Asks where to save, suggesting the given file. Null means the user declined.
	 */
	File showSaveFileChooser(String selectedFile);

	Choice showYesCancelPrompt(String title, String msg);

	Choice showYesCancelPrompt(String title, String msg, String yesText, String cancelText);

	Choice showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText);

	/**
	 * Asks whether to download the listed things.
	 */
	Choice promptToDownload(String message, List<String> downloads);
}
