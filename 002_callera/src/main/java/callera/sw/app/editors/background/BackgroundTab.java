package callera.sw.app.editors.background;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.background.EditableBackground;

/**
 * The background editor's tab: it shows the BackgroundPage of the background.
 */
@SuppressWarnings("serial")
public class BackgroundTab extends JPanel implements AbstractEditorComponent
{
	private final CalleraDoc doc;
	private final BackgroundPage page;
	private AbstractEditor editor;

	public BackgroundTab(CalleraDoc doc, EditableBackground background)
	{
		this.doc = doc;
		setLayout(new BorderLayout());
		page = new BackgroundPage(this, background);
		add(page, BorderLayout.CENTER);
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

	/**
	 * Writes the scroll speeds, parallax and size fields into the background.
	 */
	@Override
	public void flushResourceData()
	{
		page.save();
	}

	@Override
	public void mountMenu(JMenu editMenu)
	{
		page.mountMenu(editMenu);
	}

	/**
	 * The page has no views to choose.
	 */
	@Override
	public void mountViewMenu(JMenu viewMenu)
	{
	}

	/**
	 * The page reads the background only when asked; nothing listens to it.
	 */
	@Override
	public void detachFromModel()
	{
	}

	@Override
	public void close()
	{
		page.dispose();
		removeAll();
	}

	/**
	 * The tab keeps no view state.
	 */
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
