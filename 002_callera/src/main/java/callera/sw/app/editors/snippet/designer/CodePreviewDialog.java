package callera.sw.app.editors.snippet.designer;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import callera.app.comp.UI;
import callera.app.main.MainWindow;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.codebuilder.DesignModeCodeBuilder;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceEvent;
import callera.sw.core.lib.snippet.designer.ast.event.SnippetSourceListener;

/**
 * Shows the Haxe code a designed snippet makes, kept up to date with the blocks while shown.
 */
public class CodePreviewDialog extends JDialog implements SnippetSourceListener
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final Snippet model;
	private final SnippetDesigner designer;
	private final RSyntaxTextArea text = UI.createTextArea();
	
	public CodePreviewDialog(Snippet model, SnippetDesigner designer)
	{
		super(MainWindow.get(), lang.get("sb.code.title", model.getName()), false);
		this.model = model;
		this.designer = designer;
		text.setEditable(false);
		text.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
		add(UI.createTextScrollPane(text), BorderLayout.CENTER);
		setSize(600, 500);
		setLocationRelativeTo(MainWindow.get());
		
		// The code follows the blocks only while the dialog is shown.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent e)
			{
				model.getDesignSource().addSourceListener(CodePreviewDialog.this);
				refresh();
			}
			
			@Override
			public void componentHidden(ComponentEvent e)
			{
				model.getDesignSource().removeSourceListener(CodePreviewDialog.this);
			}
		});
	}
	
	private void refresh()
	{
		int caret = text.getCaretPosition();
		text.setText(new DesignModeCodeBuilder(designer).writeToString(model));
		text.setCaretPosition(Math.min(caret, text.getDocument().getLength()));
	}
	
	/**
	 * The code is made again once the whole batch of edits has ended.
	 */
	@Override
	public void snippetSourceChanged(SnippetSourceEvent event)
	{
		// nothing to do before the batch ends
	}
	
	@Override
	public void snippetSourceChangeEnded()
	{
		SwingUtilities.invokeLater(this::refresh);
	}
}
