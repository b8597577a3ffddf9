/*
 * Shows, from its constructor, a dialog with a header and a description of where help is found,
 * plus two buttons. Help opens the help through SWApp.showHelp and then closes the dialog; Close
 * only closes it. No result is kept.
 */
package callera.sw.app.dg;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.dg.CalleraDialog;
import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.loc.LanguagePack;
import callera.sw.app.main.SWApp;

/**
 * Where to ask for help: the help centre and its guides, or the frequently asked questions.
 */
public final class CallDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	public CallDialog()
	{
		super(MainWindow.get(), lang.get("dg.call.title"), 420, 220, true);
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		DialogPanel panel = new DialogPanel(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		panel.addHeader(lang.get("dg.call.header"));
		panel.addDescriptionRow(lang.get("dg.call.info"));
		panel.finishBlock();
		panel.addFinalRow(new JLabel());
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton help = ButtonBarFactory.createButton(lang.get("sb.help.toggle"), () ->
		{
			// Help is shown before this dialog is disposed, and cancel closes the dialog
			// afterwards.
			SWApp.showHelp();
			cancel();
		});

		JButton close = ButtonBarFactory.createButton(lang.get("globals.close"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { help, close }, 0);
	}

	@Override
	public void cancel()
	{
		// Both buttons end here, so closing the dialog always hides and disposes it.
		setVisible(false);
		dispose();
	}
}
