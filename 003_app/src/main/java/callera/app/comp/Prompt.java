/*
 * Shows yes/no/cancel questions and file choosers over the main window and hands the user's answer
 * back to the caller. Every public method ends in ask or choose, and both run their dialog through
 * onEventThread. On the event dispatch thread that call runs the dialog directly; from any other
 * thread it blocks in invokeAndWait until the dialog is done. Each dialog sits between
 * ModalManager.preShowDialog and postShowDialog, with the second in a finally so it runs even if
 * showing throws. ask reads PromptDialog's choice as soon as its constructor, which builds and
 * shows the dialog, returns.
 */
package callera.app.comp;

import java.awt.BorderLayout;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.format.HTML;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.api.Choice;
import callera.core.io.FileFilter;
import callera.core.loc.LanguagePack;

/**
 * Asks the user a question or for a file, over the main window, and waits for the answer. May be
 * called from any thread; the dialog itself runs on the event dispatch thread. In the prompts the
 * title is the question, shown big and bold, and the message the smaller text below it.
 */
public final class Prompt
{
	private static final Logger log = Logger.getLogger(Prompt.class);
	private static final LanguagePack lang = LanguagePack.get();

	/**
	 * Width limit handed to HTML.maxWidth, so long questions wrap instead of widening the dialog.
	 */
	private static final int MAX_TEXT_WIDTH = 400;
	/**
	 * Compared with the lower-cased end of a file name, so "Photo.JPG" matches through ".jpg".
	 */
	private static final String[] IMAGE_EXTENSIONS = { ".png", ".jpg", ".jpeg", ".gif", ".bmp" };

	private Prompt() {}

	/**
	 * Closing the dialog answers NO.
	 */
	public static Choice showYesNoPrompt(String title, String msg)
	{
		return showYesNoPrompt(title, msg, lang.get("globals.yes"), lang.get("globals.no"));
	}

	public static Choice showYesNoPrompt(String title, String msg, String yesText, String noText)
	{
		// A no text and no cancel text give a two-button bar of yes and no.
		return ask(title, msg, yesText, noText, null, Choice.NO);
	}

	/**
	 * Closing the dialog answers CANCEL.
	 */
	public static Choice showYesCancelPrompt(String title, String msg)
	{
		return showYesCancelPrompt(title, msg, lang.get("globals.ok"), lang.get("globals.cancel"));
	}

	public static Choice showYesCancelPrompt(String title, String msg, String yesText, String cancelText)
	{
		// A null noText makes the second button CANCEL instead of NO.
		return ask(title, msg, yesText, null, cancelText, Choice.CANCEL);
	}

	/**
	 * Closing the dialog answers CANCEL.
	 */
	public static Choice showYesNoCancelPrompt(String title, String msg)
	{
		return showYesNoCancelPrompt(title, msg, lang.get("globals.yes"), lang.get("globals.no"), lang.get("globals.cancel"));
	}

	public static Choice showYesNoCancelPrompt(String title, String msg, String yesText, String noText, String cancelText)
	{
		// With both texts set, createButtonPanel builds the three-button layout with cancel in its
		// own group.
		return ask(title, msg, yesText, noText, cancelText, Choice.CANCEL);
	}

	/**
	 * @param selectedFile the name (or path) offered
	 * @return the chosen file, or null when cancelled
	 */
	public static File showSaveFileChooser(String selectedFile)
	{
		return showSaveFileChooser(null, selectedFile);
	}

	public static File showSaveFileChooser(String title, String selectedFile)
	{
		// The supplier runs inside choose on the event thread, so the chooser is also created
		// there; true selects the save dialog.
		return choose(() ->
		{
			JFileChooser chooser = new JFileChooser();
			// With a null title the chooser keeps its own default title.
			if (title != null)
			{
				chooser.setDialogTitle(title);
			}
			if (selectedFile != null)
			{
				chooser.setSelectedFile(new File(selectedFile));
			}
			return chooser;
		}, true);
	}

	/**
	 * @return the chosen file, or null when cancelled
	 */
	public static File showOpenFileChooser(String title)
	{
		return showOpenFileChooser(title, null, null);
	}

	public static File showOpenFileChooser(String title, FileFilter filter)
	{
		return showOpenFileChooser(title, null, filter);
	}

	/**
	 * @param selectedDir the folder shown first, or null for the default
	 * @param filter the files offered besides folders, or null for all
	 */
	public static File showOpenFileChooser(String title, String selectedDir, FileFilter filter)
	{
		return choose(() ->
		{
			// A null selectedDir lets JFileChooser start in its default folder.
			JFileChooser chooser = new JFileChooser(selectedDir);
			chooser.setDialogTitle(title);
			if (filter != null)
			{
				// With a filter the accept-all entry is dropped, so the list offers only folders
				// and matching files.
				chooser.setAcceptAllFileFilterUsed(false);
				chooser.setFileFilter(new javax.swing.filechooser.FileFilter()
				{
					@Override
					public boolean accept(File f)
					{
						// Folders always pass so the user can still move through them.
						return f.isDirectory() || filter.accept(f);
					}

					@Override
					public String getDescription()
					{
						// The filter's entry in the chooser's type list reuses the dialog title as
						// its description.
						return title;
					}
				});
			}
			return chooser;
		}, false);
	}

	/**
	 * Offers PNG, JPEG, GIF and BMP images.
	 */
	public static File showOpenImageChooser(String title)
	{
		return showOpenFileChooser(title, f ->
		{
			String name = f.getName().toLowerCase(Locale.ROOT);
			for (String ext : IMAGE_EXTENSIONS)
			{
				if (name.endsWith(ext))
				{
					return true;
				}
			}
			return false;
		});
	}

	public static File showOpenFolderChooser(String title)
	{
		return choose(() ->
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle(title);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			return chooser;
		}, false);
	}

	/**
	 * Builds the chooser, shows it as a save or open dialog over the main window and returns the
	 * selected file only on APPROVE_OPTION; cancel, close and ERROR_OPTION all give null.
	 */
	private static File choose(Supplier<JFileChooser> chooserMaker, boolean save)
	{
		return onEventThread(() ->
		{
			JFileChooser chooser = chooserMaker.get();
			ModalManager.preShowDialog();
			try
			{
				int result = save ? chooser.showSaveDialog(MainWindow.get()) : chooser.showOpenDialog(MainWindow.get());
				return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
			}
			finally
			{
				ModalManager.postShowDialog();
			}
		});
	}

	/**
	 * @param noText null for no NO button
	 * @param cancelText null for no CANCEL button
	 * @param closed the answer when the dialog is closed without a button
	 */
	private static Choice ask(String title, String msg, String yesText, String noText, String cancelText, Choice closed)
	{
		// The question is logged before the switch to the event thread, so it is recorded even if
		// showing the dialog fails.
		log.debug("Prompt: " + title + " - " + msg);
		return onEventThread(() ->
		{
			ModalManager.preShowDialog();
			try
			{
				return new PromptDialog(title, msg, yesText, noText, cancelText, closed).choice;
			}
			finally
			{
				ModalManager.postShowDialog();
			}
		});
	}

	/**
	 * Runs task on the Swing event thread and returns its result. If the waiting thread is
	 * interrupted, its interrupt flag is set again and null is returned, which callers see as a
	 * null Choice or a null file. An exception thrown inside the task comes out as a
	 * RuntimeException that wraps its cause.
	 */
	private static <T> T onEventThread(Supplier<T> task)
	{
		if (SwingUtilities.isEventDispatchThread())
		{
			return task.get();
		}

		AtomicReference<T> result = new AtomicReference<>();
		try
		{
			SwingUtilities.invokeAndWait(() -> result.set(task.get()));
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		catch (InvocationTargetException e)
		{
			throw new RuntimeException(e.getCause());
		}
		return result.get();
	}

	@SuppressWarnings("serial")
	private static final class PromptDialog extends CalleraDialog
	{
		private final String title;
		private final String msg;
		private final String yesText;
		private final String noText;
		private final String cancelText;

		/**
		 * Starts as the answer for closing without a button; only a button's action replaces it.
		 */
		private Choice choice;

		PromptDialog(String title, String msg, String yesText, String noText, String cancelText, Choice closed)
		{
			// The window title is empty because the question is drawn inside the content instead.
			super(MainWindow.get(), "", false, false);
			this.title = title;
			this.msg = msg;
			this.yesText = yesText;
			this.noText = noText;
			this.cancelText = cancelText;
			choice = closed;

			// The buttons are built first and stored in the inherited buttonPanel field, then the
			// content is added, and pack sizes the dialog to both before it is shown.
			add(buttonPanel = createButtonPanel(), BorderLayout.SOUTH);
			add(createContentPanel(), BorderLayout.CENTER);
			pack();
			setVisible(true);
		}

		@Override
		public JComponent createContentPanel()
		{
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBackground(Theme.LIGHT_BG_COLOR);

			// Without a title the message stands alone; otherwise the title is big and bold, and a
			// non-empty message follows after a blank line.
			String text = title == null || title.isEmpty()
				? String.valueOf(msg)
				: new HTML(title).biggerFont().bold() + (msg == null || msg.isEmpty() ? "" : "<br><br>" + msg);
			JLabel label = UI.createLabel(new HTML(text).maxWidth(MAX_TEXT_WIDTH).wrap());
			label.setIcon(IconLoader.loadIcon("res/global/icon48.png"));
			label.setIconTextGap(25);
			label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			panel.add(label, BorderLayout.CENTER);

			return panel;
		}

		@Override
		public JPanel createButtonPanel()
		{
			JButton yes = button(yesText, Choice.YES);
			// Three buttons: cancel goes in the first group, yes and no in the second.
			if (noText != null && cancelText != null)
			{
				return ButtonBarFactory.createButtonBar(this, new JButton[] { button(cancelText, Choice.CANCEL) },
					new JButton[] { yes, button(noText, Choice.NO) }, 0);
			}
			// Two buttons: yes plus NO when noText is set, else CANCEL.
			JButton other = noText != null ? button(noText, Choice.NO) : button(cancelText, Choice.CANCEL);
			return ButtonBarFactory.createButtonBar(this, new JButton[] { yes, other }, 0);
		}

		private JButton button(String text, Choice answer)
		{
			// The answer is recorded before dispose, so ask reads the button that was clicked.
			JButton button = ButtonBarFactory.createButton(text, () ->
			{
				choice = answer;
				dispose();
			});
			return button;
		}

		@Override
		public void cancel()
		{
			// choice is left alone here, so it keeps the closed answer set in the constructor.
			dispose();
		}
	}
}
