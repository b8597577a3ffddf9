package callera.app.dg;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.SwingUtilities;

import callera.app.comp.dg.MessageDialogWithTextArea;
import callera.core.loc.LanguagePack;

/**
 * Reports an exception to the user, with its stack trace to copy.
 */
public final class ExceptionDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private ExceptionDialog() {}

	/**
	 * Reports a failure of an extension of the toolset; may be called from any thread.
	 */
	public static void showToolsetExtensionErrorDialog(Thread thread, Throwable error, String extensionName)
	{
		StringWriter trace = new StringWriter();
		trace.append("Thread: ").append(thread.getName()).append('\n');
		error.printStackTrace(new PrintWriter(trace));

		Runnable show = () -> new MessageDialogWithTextArea(lang.get("globals.error"),
			lang.get("extension.error", extensionName), String.valueOf(error.getMessage()), trace.toString());
		if (SwingUtilities.isEventDispatchThread())
		{
			show.run();
		}
		else
		{
			SwingUtilities.invokeLater(show);
		}
	}
}
