/*
 * Lets the user edit a longer text in a word-wrapped text area and keeps the edit only when OK is
 * pressed. The constructor adds the content and shows the dialog. getString is read afterwards and
 * is null after cancel or when OK was never pressed.
 */
package callera.app.comp;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import callera.app.comp.dg.CalleraDialog;
import callera.core.loc.LanguagePack;

/**
 * Asks for a longer text, starting from the given one. getString gives the text after OK and
 * null after cancel.
 */
@SuppressWarnings("serial")
public class TextFieldDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private final JTextArea textArea;
	private String result;

	public TextFieldDialog(JFrame owner, String text, String title)
	{
		super(owner, title, 420, 300, false);
		textArea = new JTextArea(text);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		add(createContentPanel(), BorderLayout.CENTER);
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(UI.createScrollPaneAsNeeded(textArea), BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton ok = ButtonBarFactory.createButton(lang.get("globals.ok"), () ->
		{
			// The text is copied before dispose, so getString still has it after the dialog
			// closes.
			result = textArea.getText();
			dispose();
		});
		JButton cancel = ButtonBarFactory.createButton(lang.get("globals.cancel"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] { ok, cancel }, 0);
	}

	@Override
	public void cancel()
	{
		// Cleared so that a cancel reports null even if a value was set before.
		result = null;
		dispose();
	}

	public String getString()
	{
		return result;
	}
}
