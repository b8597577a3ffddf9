package callera.sw.app.editors.snippet;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JDialog;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;

import callera.app.comp.UI;
import callera.core.loc.LanguagePack;

/**
 * Shows the code of blocks picked in a designer or palette ("view code"), read-only. It stays
 * open beside the editor and shows the code added last.
 */
public class CodeSnippetPreviewDialog extends JDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final RSyntaxTextArea text = UI.createTextArea();
	
	public CodeSnippetPreviewDialog(Window owner)
	{
		super(owner, lang.get("block.act.code"), ModalityType.MODELESS);
		text.setEditable(false);
		text.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JAVA);
		add(UI.createTextScrollPane(text), BorderLayout.CENTER);
		setSize(500, 350);
		setLocationRelativeTo(owner);
	}
	
	public void addSnippet(String code)
	{
		text.setText(code);
		text.setCaretPosition(0);
	}
}
