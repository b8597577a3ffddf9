/*
 * Shows an agreement for the user to accept or decline. It stacks an optional bold title, the HTML
 * agreement in a scroll pane and an optional note below, and records the answer in result for
 * getResult. Accept sets 0. Decline goes through cancel, which sets 1.
 */
package callera.sw.app.dg;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import callera.app.comp.ButtonBarFactory;
import callera.app.comp.UI;
import callera.app.comp.dg.CalleraDialog;
import callera.app.lnf.Theme;
import callera.app.main.App;
import callera.core.loc.LanguagePack;

/**
 * Shows an agreement (HTML) to accept or decline, and waits for the answer. The result is 0 when
 * it was accepted; declining or closing the dialog gives 1.
 */
public final class EULADialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();

	private static final int WIDTH = 640;
	private static final int HEIGHT = 520;

	private final String northTitle;
	private final String southTitle;
	private final String content;

	private int result = 1;

	/**
	 * @param northTitle text above the agreement, or null for none
	 * @param southTitle text below it, or null for none
	 * @param content the agreement, as HTML
	 */
	public EULADialog(JFrame owner, String northTitle, String southTitle, String content)
	{
		super(owner, lang.get("eula.title"), WIDTH, HEIGHT, false);
		// The three fields are assigned before createContentPanel is called below, because that
		// method reads all of them.
		this.northTitle = northTitle;
		this.southTitle = southTitle;
		this.content = content;

		add(createContentPanel(), BorderLayout.CENTER);
		// Without the close button, the user answers through Accept or Decline.
		hideCloseButton();
		setVisible(true);
	}

	public int getResult()
	{
		return result;
	}

	@Override
	public JComponent createContentPanel()
	{
		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBackground(Theme.LIGHT_BG_COLOR);
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		if(northTitle != null)
		{
			panel.add(UI.createBoldLabel(northTitle), BorderLayout.NORTH);
		}

		JEditorPane text = new JEditorPane("text/html", content);
		text.setEditable(false);
		// Moving the caret to 0 makes the scroll pane start at the top of the agreement, not where
		// the text insertion left it.
		text.setCaretPosition(0);
		text.addHyperlinkListener(e ->
		{
			// Only clicked links with a URL open a page. Hover events, and links the pane could
			// not turn into a URL, are ignored.
			if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
			{
				App.showWebpage(e.getURL().toString());
			}
		});
		panel.add(UI.createScrollPane(text), BorderLayout.CENTER);

		if(southTitle != null)
		{
			// A plain note is wrapped so the label renders it as HTML: "Read first" becomes
			// "<html>Read first</html>". A note already starting with "<html>" is used as is.
			panel.add(new JLabel(southTitle.startsWith("<html>") ? southTitle : "<html>" + southTitle + "</html>"), BorderLayout.SOUTH);
		}

		return panel;
	}

	@Override
	public JPanel createButtonPanel()
	{
		JButton accept = ButtonBarFactory.createButton(lang.get("eula.accept"), () ->
		{
			// 0 is set only here, so only Accept can report acceptance.
			result = 0;
			setVisible(false);
			dispose();
		});

		JButton decline = ButtonBarFactory.createButton(lang.get("eula.decline"), this::cancel);

		return ButtonBarFactory.createButtonBar(this, new JButton[] { accept, decline }, 0);
	}

	@Override
	public void cancel()
	{
		result = 1;
		setVisible(false);
		dispose();
	}
}
