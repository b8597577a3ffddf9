package callera.sw.app.editors.tileset;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.JPanel;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Editor tab that hosts the TilesetPage of one tileset.
 */
public class TilesetTab extends JPanel implements AbstractEditorComponent
{
	private TilesetEditor editor;
	private final CalleraDoc doc;
	private final TilesetPage page;
	
	public TilesetTab(CalleraDoc doc, EditableTileset tileset)
	{
		super(new BorderLayout());
		this.doc = doc;
		page = new TilesetPage(this, tileset);
		add(page, BorderLayout.CENTER);
	}
	
	@Override
	public void init(AbstractEditor editor)
	{
		this.editor = (TilesetEditor) editor;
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
	 * Every edit of the page goes straight into the tileset, so nothing is left to write.
	 */
	@Override
	public void flushResourceData()
	{
	}
	
	@Override
	public void mountMenu(JMenu editMenu)
	{
		page.mountMenu(editMenu);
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
	
	/**
	 * The tab keeps no view state to restore.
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
