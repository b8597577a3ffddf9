package callera.sw.app.editors;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;

/**
 * A document's tab: it keeps the document and the editor it is given. A tab with no View menu
 * entries, no listeners on its resource and no view state leaves those members as they are here.
 */
@SuppressWarnings("serial")
public abstract class EditorTab extends JPanel implements AbstractEditorComponent
{
	protected final CalleraDoc doc;
	private AbstractEditor editor;

	protected EditorTab(CalleraDoc doc)
	{
		super(new BorderLayout());
		this.doc = doc;
	}

	@Override
	public void init(AbstractEditor editor)
	{
		this.editor = editor;
	}

	@Override
	public CalleraDoc getDocument()
	{
		return doc;
	}

	@Override
	public AbstractEditor getEditor()
	{
		return editor;
	}

	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
	}

	@Override
	public void detachFromModel()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public String exportState()
	{
		return "";
	}

	@Override
	public void importState(String state)
	{
	}
}
