/*
 * Shows a StyledString read-only in a syntax text area. The string becomes a RichDocument, and its
 * RichDocumentView supplies the colour scheme, token maker and link generator. appendLine extends
 * both documents together so their offsets stay equal. Activated links with the resource protocol
 * go to the workspace service. Colours are refitted whenever the editor background changes or the
 * look and feel updates.
 */
package callera.app.comp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxDocument;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import callera.app.comp.text.RichDocumentView;
import callera.app.doc.IWorkspace;
import callera.app.lnf.DerivedColor;
import callera.core.SWC;
import callera.core.util.RichDocument;
import callera.core.util.StyledString;

public class StyledTextAreaView extends JPanel
{
	private static final Logger log = Logger.getLogger(StyledTextAreaView.class);

	/**
	 * Panel and editor background, built from white and the TextArea.background key.
	 * TEXT_COLOR_BASE, from black and TextArea.foreground, colours the caret.
	 */
	public static final DerivedColor TEXT_EDITOR_COLOR = DerivedColor.defaultOrProperty(Color.WHITE, "TextArea.background");
	public static final DerivedColor TEXT_COLOR_BASE = DerivedColor.defaultOrProperty(Color.BLACK, "TextArea.foreground");

	private RSyntaxTextArea textPane;
	private RTextScrollPane scrollPane;
	private RSyntaxDocument doc;

	private RichDocument richDoc;
	private RichDocumentView rdv;

	public StyledTextAreaView(StyledString source)
	{
		super(new BorderLayout());
		setBackground(TEXT_EDITOR_COLOR);

		// load creates textPane, so it must run before the scroll pane is built around it.
		load(source);
		add(scrollPane = UI.createTextScrollPane(textPane), BorderLayout.CENTER);
	}

	private void load(StyledString source)
	{
		richDoc = RichDocument.fromStyledString(source);
		rdv = new RichDocumentView(richDoc);

		textPane = UI.createTextArea();
		textPane.setBackground(TEXT_EDITOR_COLOR);
		textPane.setEditable(false);
		textPane.setHighlightCurrentLine(false);
		textPane.setSyntaxScheme(rdv.getSyntaxScheme());
		textPane.setCaretColor(TEXT_COLOR_BASE);
		textPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setBorder(null);

		// Adjust the colors to the TextArea's background now and whenever it changes.
		rdv.adjustColorsForBackground(textPane.getBackground());
		textPane.addPropertyChangeListener("background", evt -> rdv.adjustColorsForBackground(textPane.getBackground()));

		doc = (RSyntaxDocument) textPane.getDocument();
		doc.setSyntaxStyle(rdv.getTokenMaker());

		try
		{
			// The editor text starts equal to the source string, which is what lets appendLine use
			// richDoc lengths as editor offsets. A bad offset is only logged.
			doc.insertString(0, source.string(), null);
		}
		catch (BadLocationException e)
		{
			log.error(e.getMessage(), e);
		}

		textPane.setLinkGenerator(rdv.getLinkGenerator());
		textPane.addHyperlinkListener(new HyperlinkListener() 
		{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e) 
			{
				if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
				{
					return;
				}

				URL url = e.getURL();

				// Only resource links are handled; other activated links do nothing.
				if (url.getProtocol().equals("resource"))
				{
					SWC.get(IWorkspace.class).openLink(e.getURL());
				}
			}
		});
	}

	/**
	 * JPanel's constructor calls this before load has run, hence the null check. Later calls refit
	 * colours to the background a new look and feel may set.
	 */
	@Override
	public void updateUI()
	{
		super.updateUI();
		if (rdv != null)
		{
			rdv.adjustColorsForBackground(textPane.getBackground());
		}
	}

	/**
	 * Appends s and a newline to the RichDocument, then copies the characters just added from its
	 * buffer into the editor at the old end. For example, with length 10 and s = "ab", the new
	 * length is 13. Offsets 10 to 12, "ab\n", go in at offset 10.
	 */
	public void appendLine(String s)
	{
		int length = richDoc.length();
		richDoc.appendString(s);
		richDoc.appendChar('\n');

		String appended = new String(richDoc.charBuffer(), length, richDoc.length() - length);

		try
		{
			doc.insertString(length, appended, null);
		}
		catch (BadLocationException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	public RSyntaxTextArea getTextArea()
	{
		return textPane;
	}

	public RTextScrollPane getScroller()
	{
		return scrollPane;
	}
}
