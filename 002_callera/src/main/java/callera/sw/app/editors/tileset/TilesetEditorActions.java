/*
 * Holds a single shared set of tileset editor actions, built on the first call to get and returned
 * by every later call. Each action is keyed by a language key; the sheet, grid and shape actions
 * also carry an icon, while the three frame actions carry none.
 */
package callera.sw.app.editors.tileset;

import callera.app.actions.SAction;

/**
 * Actions of the tileset editor: the sheet, the tile grid, a tile's frames and the tile shapes.
 * Pages take copies, so each binds its own listener.
 */
public final class TilesetEditorActions
{
	private static TilesetEditorActions instance;
	
	public final SAction addTiles = new SAction("tset.action.addtiles").withIcon("res/tileset/add.png");
	public final SAction replaceTiles = new SAction("tset.action.replacetiles").withIcon("res/tileset/replace.png");
	public final SAction editImage = new SAction("tset.action.editimage").withIcon("res/tileset/edit.png");
	public final SAction resizeTiles = new SAction("tset.action.resize").withIcon("res/tileset/resize.png");
	public final SAction selectTiles = new SAction("tset.action.select").withIcon("res/tileset/select.png");
	public final SAction moveTiles = new SAction("tset.action.move").withIcon("res/tileset/move.png");
	
	/**
	 * These frame actions have no icon, so they show as text only.
	 */
	public final SAction editTileFrame = new SAction("tset.action.editframe");
	public final SAction removeTileFrame = new SAction("tset.action.removeframe");
	public final SAction importTileFrames = new SAction("tset.action.importframes");
	
	public final SAction addShape = new SAction("tset.action.addshape").withIcon("res/tileset/shape_add.png");
	public final SAction editShape = new SAction("tset.action.editshape").withIcon("res/tileset/shape_edit.png");
	public final SAction removeShape = new SAction("tset.action.removeshape").withIcon("res/tileset/shape_remove.png");
	
	private TilesetEditorActions()
	{
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot both see null and build
	 * separate sets; every later call returns the same object.
	 */
	public static synchronized TilesetEditorActions get()
	{
		if(instance == null)
		{
			instance = new TilesetEditorActions();
		}
		
		return instance;
	}
}
