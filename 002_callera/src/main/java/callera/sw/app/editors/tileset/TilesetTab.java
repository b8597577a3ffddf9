package callera.sw.app.editors.tileset;

import java.awt.BorderLayout;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.sw.app.editors.EditorTab;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Editor tab that hosts the TilesetPage of one tileset.
 */
public class TilesetTab extends EditorTab
{
	private final TilesetPage page;
	private final EditableTileset tileset;
	
	public TilesetTab(CalleraDoc doc, EditableTileset tileset)
	{
		super(doc);
		this.tileset = tileset;
		page = new TilesetPage(this, tileset);
		add(page, BorderLayout.CENTER);
	}
	
	/**
	 * A tileset without rows or columns, as a new one, opens the sheet import for a new tileset
	 * once the tab is shown; the tile size entered there becomes the tileset's.
	 */
	@Override
	public void init(AbstractEditor editor)
	{
		super.init(editor);
		
		if(tileset.getFramesAcross() == 0 && tileset.getFramesDown() == 0)
		{
			SwingUtilities.invokeLater(() -> page.importSheet(true));
		}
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
}
