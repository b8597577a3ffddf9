/*
 * Supplies the task prompt interface for console runs by passing every question, with the same
 * arguments, straight to the matching CliPrompt static method, so all console reading and reply
 * parsing happen there. The class has no fields, so one instance can serve any number of tasks,
 * but each call blocks until the user enters a line.
 */
package callera.cli;

import java.io.File;
import java.util.List;

import callera.core.api.Choice;
import callera.core.api.tasks.TaskPrompts;
import callera.core.io.FileFilter;

public class CliTaskPromptHelper implements TaskPrompts
{
	/**
	 * Replies that are a prefix of yes give YES; anything else, blank included, gives NO.
	 */
	public Choice showYesNoPrompt(String title, String msg)
	{
		return CliPrompt.showYesNoPrompt(title, msg);
	}

	//--------------------------------------------------------------------------------------------//

	public Choice showYesNoPrompt(String title, String msg, String yesText, String noText)
	{
		return CliPrompt.showYesNoPrompt(title, msg, yesText, noText);
	}
	
	//--------------------------------------------------------------------------------------------//

	@Override public Choice showYesCancelPrompt(String title, String msg)
	{
		// Blank or unmatched replies come back as CANCEL, not NO.
		return CliPrompt.showYesCancelPrompt(title, msg);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public Choice showYesCancelPrompt(String title, String msg, String yesText, String cancelText)
	{
		return CliPrompt.showYesCancelPrompt(title, msg, yesText, cancelText);
	}

	//--------------------------------------------------------------------------------------------//

	public Choice showYesNoCancelPrompt(String title, String msg)
	{
		return CliPrompt.showYesNoCancelPrompt(title, msg);
	}
	
	//--------------------------------------------------------------------------------------------//

	@Override public Choice showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText)
	{
		// Only the exact replies 1 and 2 map to YES and NO; every other reply is CANCEL.
		return CliPrompt.showYesNoCancelPrompt(title, msg, yesText, noText, cancelText);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public Choice promptToDownload(String message, List<String> downloads)
	{
		// The download list is shown below the message and confirmed with one yes or no answer.
		return CliPrompt.promptToDownload(message, downloads);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	@Override public File showSaveFileChooser(String selectedFile)
	{
		// Returns null when the user enters a blank line, so callers must treat null as a declined
		// save.
		return CliPrompt.showSaveFileChooser(selectedFile);
	}
	
	//--------------------------------------------------------------------------------------------//

	public File showSaveFileChooser(String title, String selectedFile)
	{
		return CliPrompt.showSaveFileChooser(title, selectedFile);
	}

	//--------------------------------------------------------------------------------------------//

	public File showOpenFileChooser(String title)
	{
		return CliPrompt.showOpenFileChooser(title);
	}

	//--------------------------------------------------------------------------------------------//

	public File showOpenFileChooser(String title, FileFilter filter)
	{
		return CliPrompt.showOpenFileChooser(title, filter);
	}

	//--------------------------------------------------------------------------------------------//

	public File showOpenFileChooser(String title, String selectedDir, FileFilter filter)
	{
		// The directory is only printed; the File comes from the typed path alone.
		return CliPrompt.showOpenFileChooser(title, selectedDir, filter);
	}

	//--------------------------------------------------------------------------------------------//

	public File showOpenFolderChooser(String title)
	{
		// The returned File is not checked to be an existing folder.
		return CliPrompt.showOpenFolderChooser(title);
	}
}
