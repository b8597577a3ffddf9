package callera.sw.app.editors.tileset;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.app.lnf.Theme;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Holds the tile grid of the tileset page, framed, and lays it out again when it changes size.
 */
@SuppressWarnings("serial")
public final class TileGridContainer extends JPanel
{
	private final TileGrid dataPanel;
	
	public TileGridContainer(TilesetPage page, TilesetTab tab, EditableTileset model)
	{
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR, 1));
		
		dataPanel = new TileGrid(page, tab, model);
		add(dataPanel, BorderLayout.CENTER);
	}
	
	public TileGrid getDataPanel()
	{
		return dataPanel;
	}
	
	/**
	 * The tileset changed: the grid follows it and the page lays it out again.
	 */
	public void refresh()
	{
		dataPanel.refresh();
		refreshPanels();
	}
	
	/**
	 * The grid's size changed, as after a zoom.
	 */
	public void refreshPanels()
	{
		revalidate();
		repaint();
		
		if(getParent() != null)
		{
			getParent().revalidate();
			getParent().repaint();
		}
	}
}
