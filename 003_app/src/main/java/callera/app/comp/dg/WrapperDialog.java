package callera.app.comp.dg;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.loc.LanguagePack;

/**
 * Shows a ready panel in a modal dialog with an OK button, and returns once it is closed. What
 * the panel edits stays edited however the dialog is closed.
 */
@SuppressWarnings("serial")
public class WrapperDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final JComponent content;

	public WrapperDialog(String title, JComponent content)
	{
		super(MainWindow.get(), title, false, true);
		this.content = content;
		add(createContentPanel(), BorderLayout.CENTER);
		pack();
		ModalManager.preShowDialog();
		try
		{
			setVisible(true);
		}
		finally
		{
			ModalManager.postShowDialog();
		}
	}

	@Override
	public JComponent createContentPanel()
	{
		return UI.createScrollPaneAsNeeded(content);
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton ok = ButtonBarFactory.createButton(lang.get("globals.ok"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] { ok }, 0);
	}

	@Override
	public void cancel()
	{
		dispose();
	}
}
