/*
 * Passes false for initContent so the superclass builds only the button bar. The content panel
 * reads msg, smallMsg and text, which are still unset while the superclass constructor runs. The
 * constructor stores them, adds the content and packs. It then shows the modal dialog, so it
 * returns only once the dialog is disposed.
 */
package callera.app.comp.dg;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.format.HTML;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.core.loc.LanguagePack;

/**
 * A message, as MessageDialog shows it, above a longer text the user can read and copy.
 */
@SuppressWarnings("serial")
public class MessageDialogWithTextArea extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final int MAX_TEXT_WIDTH = 400;

	private final String msg;
	private final String smallMsg;
	private final String text;

	public MessageDialogWithTextArea(String title, String msg, String smallMsg, String text)
	{
		super(MainWindow.get(), title, false, true);
		this.msg = msg;
		this.smallMsg = smallMsg;
		this.text = text;
		add(createContentPanel(), BorderLayout.CENTER);
		pack();
		setVisible(true);
	}

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 10));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		// An empty msg shows smallMsg alone in plain text. Otherwise msg is big and bold, followed
		// by smallMsg after two line breaks when smallMsg is not empty.
		String shown = msg.isEmpty() ? smallMsg : new HTML(msg).biggerFont().bold() + (smallMsg.isEmpty() ? "" : "<br><br>" + smallMsg);
		JLabel label = UI.createLabel(new HTML(shown).maxWidth(MAX_TEXT_WIDTH).wrap());
		panel.add(label, BorderLayout.NORTH);

		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		// Putting the caret at 0 makes the scroll pane open at the top of a long text.
		area.setCaretPosition(0);
		JScrollPane scroller = UI.createScrollPaneAsNeeded(area);
		// The text area is 450 by 200, 50 pixels wider than the label's wrap width.
		scroller.setPreferredSize(new Dimension(MAX_TEXT_WIDTH + 50, 200));
		panel.add(scroller, BorderLayout.CENTER);
		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		// OK and closing the window both end in cancel().
		JButton ok = ButtonBarFactory.createButton(lang.get("globals.ok"), this::cancel);
		return ButtonBarFactory.createButtonBar(this, new JButton[] { ok }, 1);
	}

	@Override
	public void cancel()
	{
		// Disposing ends the modal setVisible call in the constructor.
		dispose();
	}
}
