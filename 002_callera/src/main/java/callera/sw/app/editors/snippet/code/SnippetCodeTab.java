/*
 * Shows a snippet's Haxe source in a syntax-highlighting text area and, as its own document
 * listener, copies the whole text back into the snippet and marks the document dirty after every
 * insertion or removal. The text is loaded in the constructor before the listener is added, so
 * loading is not taken as an edit. Closing or detaching removes the listener, after which typing
 * no longer reaches the snippet. The caret offset serves as the tab's saved state.
 */
package callera.sw.app.editors.snippet.code;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextArea;

import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.core.lib.code.snippet.Snippet;
import callera.core.util.ParsingHelper;
import callera.sw.app.editors.EditorTab;
import callera.sw.app.editors.snippet.SnippetHolder;
import callera.sw.app.editors.snippet.SnippetSourceHolder;
import callera.sw.core.platform.haxe.sourcemap.HXSourceReference;

/**
 * The tab of a snippet written in Haxe: its code in a text editor. What is typed goes into the
 * snippet at once, so saving writes it.
 */
public class SnippetCodeTab extends EditorTab implements SnippetHolder, SnippetSourceHolder, DocumentListener
{
	private static final Logger log = Logger.getLogger(SnippetCodeTab.class);
	
	private final Snippet snippet;
	private final RSyntaxTextArea codeEditor = UI.createTextArea();
	
	public SnippetCodeTab(CalleraDoc doc, Snippet snippet)
	{
		super(doc);
		this.snippet = snippet;
		codeEditor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
		codeEditor.setText(snippet.getSource());
		codeEditor.setCaretPosition(0);
		// Clears the undo history, so the first undo cannot take the editor back to empty and wipe
		// the loaded source.
		codeEditor.discardAllEdits();
		codeEditor.getDocument().addDocumentListener(this);
		add(UI.createTextScrollPane(codeEditor), BorderLayout.CENTER);
	}
	
	public JComponent getCodeEditor()
	{
		return codeEditor;
	}
	
	/**
	 * Selects the line the reference points at.
	 */
	public void highlightReference(HXSourceReference ref)
	{
		try
		{
			int line = Math.max(0, Math.min(ref.getStartingLine() - 1, codeEditor.getLineCount() - 1));
			codeEditor.select(codeEditor.getLineStartOffset(line), codeEditor.getLineEndOffset(line));
			codeEditor.requestFocusInWindow();
		}
		catch(BadLocationException e)
		{
			log.warn("No line " + ref.getStartingLine() + " in " + snippet.getName(), e);
		}
	}
	
	@Override
	public Snippet getModel()
	{
		return snippet;
	}
	
	@Override
	public Snippet getSnippet()
	{
		return snippet;
	}
	
	@Override
	public String getText()
	{
		return codeEditor.getText();
	}
	
	private void edited()
	{
		// The full text is copied on each change, so every keystroke replaces the snippet's whole
		// source.
		snippet.setSource(codeEditor.getText(), false);
		doc.markAsDirty();
	}
	
	@Override
	public void insertUpdate(DocumentEvent e)
	{
		edited();
	}
	
	@Override
	public void removeUpdate(DocumentEvent e)
	{
		edited();
	}
	
	/**
	 * Swing sends this for attribute changes only, which leave the text as it was, so nothing is
	 * copied.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
	}
	
	@Override
	public void flushResourceData()
	{
		// Copies the current text again, so the snippet holds it even once the listener has been
		// removed.
		snippet.setSource(codeEditor.getText(), false);
	}
	
	@Override
	public void mountMenu(JMenu editMenu)
	{
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.UNDO_ACTION)));
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.REDO_ACTION)));
		editMenu.addSeparator();
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.CUT_ACTION)));
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.COPY_ACTION)));
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.PASTE_ACTION)));
		editMenu.add(new JMenuItem(RTextArea.getAction(RTextArea.SELECT_ALL_ACTION)));
	}
	
	@Override
	public void detachFromModel()
	{
		codeEditor.getDocument().removeDocumentListener(this);
	}
	
	@Override
	public void close()
	{
		codeEditor.getDocument().removeDocumentListener(this);
	}
	
	/**
	 * Where the caret is.
	 */
	@Override
	public String exportState()
	{
		return String.valueOf(codeEditor.getCaretPosition());
	}
	
	@Override
	public void importState(String state)
	{
		// Clamped to the document length, so an offset saved for a longer text cannot put the
		// caret past the end; 0, the fallback given to parseInt, puts it at the start.
		codeEditor.setCaretPosition(Math.min(ParsingHelper.parseInt(state, 0), codeEditor.getDocument().getLength()));
	}
}
