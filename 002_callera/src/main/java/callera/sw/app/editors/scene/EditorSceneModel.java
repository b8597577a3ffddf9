/*
 * Keeps an editable copy of a SceneModel. The constructor wraps each layer in a LayerView and each
 * actor, joint, region and terrain region in a selection, in maps keyed by ID. Changing methods
 * first hand the current state to the recording SceneEdit when one is set, then change the maps or
 * tile grids, then refresh the panes and canvas. The restore methods set state without recording
 * and leave the view refresh to restored(). writeToModel rebuilds a SceneModel from the maps and
 * copies it into the same model object; the panes are set after construction, and several methods
 * use them and the canvas without a null check.
 */
package callera.sw.app.editors.scene;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.BlendMode;
import callera.sw.app.editors.scene.inspector.InspectorPane;
import callera.sw.app.editors.scene.inventory.InventoryPane;
import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.layers.LayerRow;
import callera.sw.app.editors.scene.layerviews.BackgroundLayerView;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.regions.TerrainRegionSelection;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.editors.scene.undo.SceneEdit;
import callera.sw.app.editors.scene.undo.bounds.ResizeScene;
import callera.sw.app.editors.scene.undo.layer.AddRemoveLayer;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.BackgroundLayer;
import callera.sw.core.lib.scene.InteractiveLayer;
import callera.sw.core.lib.scene.LayerBase;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.TerrainLayer;
import callera.sw.core.lib.scene.TerrainRegion;
import callera.sw.core.lib.scene.TileData;

/**
 * The scene as the editor works on it: its layers as LayerViews and its actors, joints, regions
 * and terrain regions as Selections, each made once and handed out as the same instance every
 * time. Tiles are changed in the scene's own terrain; everything else goes back into the
 * SceneModel through writeToModel. While an edit records, each change hands it the earlier state.
 */
public class EditorSceneModel
{
	/**
	 * Used only to build the default name of a new tile layer.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	/** The size and tile grids of the scene, as a resize changes them. */
	public record Grid(int width, int height, Rectangle area, Map<Integer, TerrainLayer> layers)
	{
	}

	/**
	 * markDirty and refreshViews skip a null canvas; updateInformation, addLayer, deleteLayer,
	 * setGrid, resize, resourceDeleted and restored call it directly.
	 */
	private final Designer canvas;
	private final SceneModel model;

	/**
	 * Sizes in pixels; the tile count along an axis is width / tileWidth or height / tileHeight,
	 * and resize changes them by whole tiles.
	 */
	private int width, height;
	private final int tileWidth, tileHeight;
	/** The area around the scene that actors may be placed in. */
	private final Rectangle area;

	/**
	 * Keyed by layer ID; layersByName is kept in step with it by putLayer, showLayer,
	 * updateLayerName and resourceDeleted.
	 */
	private final Map<Integer, LayerView> layers = new HashMap<>();
	private final Map<String, LayerView> layersByName = new HashMap<>();
	/**
	 * Actors, joints, regions and terrain regions are keyed by their own IDs, so a second entry
	 * with the same ID replaces the first.
	 */
	private final Map<Integer, ActorSelection> actors = new HashMap<>();
	private final Map<Integer, JointSelection> joints = new HashMap<>();
	private final Map<Integer, RegionSelection> regions = new HashMap<>();
	private final Map<Integer, TerrainRegionSelection> terrainRegions = new HashMap<>();

	private LayerPane table;
	private InventoryPane inventory;
	private InspectorPane inspector;
	/**
	 * Null when nothing records; deleteLayer and resize set it for a while and then put back the
	 * edit that was there before.
	 */
	private SceneEdit recording;

	public EditorSceneModel(Designer canvas, SceneModel model)
	{
		this.canvas = canvas;
		this.model = model;
		width = model.getWidth();
		height = model.getHeight();
		tileWidth = model.getTileWidth();
		tileHeight = model.getTileHeight();
		area = new Rectangle(model.getExtX(), model.getExtY(), model.getExtWidth(), model.getExtHeight());

		for(LayerBase l : model.getLayers().values())
		{
			// Layer -1 gets no view; writeToModel takes it back from the model unchanged.
			if(l.getID() == -1)
			{
				continue;
			}

			if(l instanceof InteractiveLayer il)
			{
				// A tile layer shares its grid with the model's terrain under the same ID. A
				// missing grid is created with one cell per tile, e.g. a 640x480 scene with 32x32
				// tiles gives 20x15 cells, and added to the terrain.
				TerrainLayer tiles = model.getTerrain().getLayer(l.getID());
				if(tiles == null)
				{
					tiles = new TerrainLayer(width / tileWidth, height / tileHeight);
					model.getTerrain().addLayer(l.getID(), tiles);
				}
				putLayer(new InteractiveLayerView(il, tiles, tileWidth, tileHeight, area));
			}
			else
			{
				// Any layer that is not interactive is cast to BackgroundLayer, so any other
				// LayerBase type would throw ClassCastException here.
				putLayer(new BackgroundLayerView((BackgroundLayer) l));
			}
		}

		// Layers are built before actors, so putActor can find each actor's layer view.
		for(ActorInstance a : model.getActors())
		{
			putActor(new ActorSelection(a));
		}
		for(CalleraJointDef j : model.getJoints())
		{
			joints.put(j.ID, new JointSelection(j, this));
		}
		for(Region r : model.getRegions())
		{
			regions.put(r.getID(), new RegionSelection(r));
		}
		for(TerrainRegion r : model.getTerrainRegions())
		{
			terrainRegions.put(r.getID(), new TerrainRegionSelection(r));
		}
	}

	private void putLayer(LayerView l)
	{
		// Two layers with the same name both stay in layers, but only the last one is found by
		// name.
		layers.put(l.getID(), l);
		layersByName.put(l.getName(), l);
	}

	private void putActor(ActorSelection a)
	{
		actors.put(a.getActor().getID(), a);
		// An actor whose layer is missing or is a background layer stays in actors but joins no
		// view.
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
		{
			l.addActor(a);
		}
	}

	//=====================================================================================
	// The scene

	public Designer getCanvas()
	{
		return canvas;
	}

	public SceneModel getModel()
	{
		return model;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	public Rectangle getArea()
	{
		// Returns a copy, because resize and setGrid change the area in place.
		return new Rectangle(area);
	}

	/**
	 * Puts the editor's layers, actors, joints, regions and size into the SceneModel, which the
	 * scene files are written from. The colour background layer (-1) stays as the model has it.
	 */
	public void writeToModel()
	{
		// Layer -1 comes from the current model because the editor keeps no view for it.
		Map<Integer, LayerBase> ls = new HashMap<>();
		if(model.getLayers().get(-1) != null)
		{
			ls.put(-1, model.getLayers().get(-1));
		}
		layers.values().forEach(l -> ls.put(l.getID(), l.toLayer()));

		Map<Integer, ActorInstance> as = new HashMap<>();
		actors.forEach((id, a) -> as.put(id, a.getActor()));
		Map<Integer, CalleraJointDef> js = new HashMap<>();
		joints.forEach((id, j) -> js.put(id, j.joint));
		Map<Integer, Region> rs = new HashMap<>();
		regions.forEach((id, r) -> rs.put(id, r.getRegion()));
		Map<Integer, TerrainRegion> ts = new HashMap<>();
		terrainRegions.forEach((id, r) -> ts.put(id, r.getTerrainRegion()));

		// Game, ID, name, depth, snippets, atlases, gravity and event snippet come from the
		// current model; size, area and all object maps come from the editor.
		SceneModel built = new SceneModel(model.getGame(), model.getID(), model.getName(), model.getDescription(), "standard", width, height,
			model.getDepth(), area.x, area.y, area.width, area.height, tileWidth, tileHeight, model.getTileDepth(), model.isRetainsAtlases(),
			as, js, rs, ts, ls, model.getSnippets(), model.getAtlases(), model.getXGravity(), model.getYGravity(), model.getEventSnippetID());
		// The terrain object itself is passed on, so the grids the views draw stay the ones in the
		// model.
		built.setTerrain(model.getTerrain());
		// The model field is final, so the rebuilt scene goes into the same object through setTo.
		model.setTo(built);
	}

	/**
	 * Shifts each layer by how it scrolls against the camera.
	 */
	public void cameraUpdated(Rectangle camera)
	{
		for(LayerView l : layers.values())
		{
			l.cameraUpdated(camera);
		}
	}

	private void markDirty()
	{
		if(canvas != null)
		{
			canvas.getDocument().markAsDirty();
		}
	}

	/**
	 * While an edit records, every change hands it the earlier state.
	 */
	public void setRecording(SceneEdit edit)
	{
		recording = edit;
	}

	//=====================================================================================
	// Panes

	public LayerPane getTable()
	{
		return table;
	}

	public void setTable(LayerPane table)
	{
		this.table = table;
	}

	public InventoryPane getInventory()
	{
		return inventory;
	}

	public void setInventory(InventoryPane inventory)
	{
		this.inventory = inventory;
	}

	public InspectorPane getInspector()
	{
		return inspector;
	}

	public void setInspector(InspectorPane inspector)
	{
		this.inspector = inspector;
	}

	public void refreshLayerActions()
	{
		// Throws if no LayerPane has been set yet.
		table.refreshLayerActions();
	}

	/**
	 * Shows a changed name or setting of an object in the inventory and marks the scene changed.
	 */
	public void updateInformation(Selection s)
	{
		// Only these four selection kinds are shown in the inventory; any other selection still
		// marks the scene changed and repaints.
		if(inventory != null && (s instanceof ActorSelection || s instanceof RegionSelection || s instanceof JointSelection || s instanceof TerrainRegionSelection))
		{
			inventory.updateSelection(s);
		}
		markDirty();
		canvas.repaint();
	}

	public void updateInformation(LayerView l)
	{
		// Background layers do not appear in the inventory.
		if(inventory != null && l instanceof InteractiveLayerView il)
		{
			inventory.updateLayer(il);
		}
		markDirty();
		canvas.repaint();
	}

	private void refreshViews()
	{
		if(inventory != null)
		{
			inventory.refresh();
		}
		if(canvas != null)
		{
			canvas.repaint();
		}
	}

	/**
	 * Returns an empty string for any other kind of selection.
	 */
	public static String getSelectionName(Selection s)
	{
		if(s instanceof ActorSelection a)
		{
			return a.getActor().getName();
		}
		if(s instanceof RegionSelection r)
		{
			return r.getRegion().getName();
		}
		if(s instanceof TerrainRegionSelection t)
		{
			return t.getTerrainRegion().getName();
		}
		if(s instanceof JointSelection j)
		{
			return j.joint.name;
		}
		return "";
	}

	/**
	 * Regions go through their selection's setName, while actors and joints are renamed on the
	 * object itself. Nothing is recorded or marked changed here, and other kinds are ignored.
	 */
	public static void setSelectionName(Selection s, String name)
	{
		if(s instanceof ActorSelection a)
		{
			a.getActor().setName(name);
		}
		else if(s instanceof RegionSelection r)
		{
			r.setName(name);
		}
		else if(s instanceof TerrainRegionSelection t)
		{
			t.setName(name);
		}
		else if(s instanceof JointSelection j)
		{
			j.joint.name = name;
		}
	}

	//=====================================================================================
	// Layers

	public LayerView getLayer(int ID)
	{
		return layers.get(ID);
	}

	public Collection<LayerView> getLayers()
	{
		// The live values of the map, so the collection changes as layers are added or removed.
		return layers.values();
	}

	/**
	 * The layers from the top one down.
	 */
	public List<LayerView> getSortedLayers()
	{
		List<LayerView> list = new ArrayList<>(layers.values());
		// Ascending z-order with ties broken by ID, so the lowest z comes first. Example: (z 0, ID
		// 3), (z 2, ID 0), (z 0, ID 1) sort as ID 1, ID 3, ID 0.
		list.sort(Comparator.comparingInt(LayerView::getZOrder).thenComparingInt(LayerView::getID));
		return list;
	}

	/**
	 * The layers from the bottom one up, the order they are drawn in.
	 */
	public List<LayerView> getReverseSortedLayers()
	{
		List<LayerView> list = getSortedLayers();
		Collections.reverse(list);
		return list;
	}

	/**
	 * The tile layers from the top one down.
	 */
	public List<InteractiveLayerView> getTileLayers()
	{
		List<InteractiveLayerView> list = new ArrayList<>();
		for(LayerView l : getSortedLayers())
		{
			if(l instanceof InteractiveLayerView il)
			{
				list.add(il);
			}
		}
		return list;
	}

	public boolean hasLayerWithName(String name)
	{
		return layersByName.containsKey(name);
	}

	/**
	 * Files the layer under its new name; called before the layer takes it.
	 */
	public void updateLayerName(LayerView l, String newName)
	{
		// Removing by the current name works only while the layer still reports its old name;
		// called afterwards, the old entry would stay.
		layersByName.remove(l.getName());
		layersByName.put(newName, l);
	}

	public void layersMoved()
	{
		refreshViews();
		markDirty();
	}

	private int nextLayerID()
	{
		// Looks at the model's keys, which include -1 and layers not yet written back, as well as
		// the editor's views. Example: model keys -1, 0, 1 and views 0, 1, 4 give 5; only -1 gives
		// 0.
		int id = 0;
		for(int key : model.getLayers().keySet())
		{
			id = Math.max(id, key + 1);
		}
		for(int key : layers.keySet())
		{
			id = Math.max(id, key + 1);
		}
		return id;
	}

	private String uniqueLayerName(String base)
	{
		String name = base;
		// Adds a number from 2 upward until the name is free: "Sky", then "Sky 2", "Sky 3".
		for(int i = 2; hasLayerWithName(name); i++)
		{
			name = base + " " + i;
		}
		return name;
	}

	/**
	 * Adds an empty tile layer above the selected one, as an undoable step.
	 */
	public void addTileLayer()
	{
		int ID = nextLayerID();
		// The hue steps by 0.15 for each ID and wraps at 1; ID 3 gives hue 0.45.
		InteractiveLayer layer = new InteractiveLayer(ID, uniqueLayerName(lang.get("scene.layer.name", new String[] {String.valueOf(ID)})), 0, 100,
			BlendMode.Normal, 1, 1, true, false, Color.getHSBColor((ID * 0.15f) % 1, 0.6f, 0.9f));
		TerrainLayer tiles = new TerrainLayer(width / tileWidth, height / tileHeight);
		// The grid goes into the model's terrain before the view exists, with one cell per tile of
		// the current size.
		model.getTerrain().addLayer(ID, tiles);
		addLayer(new InteractiveLayerView(layer, tiles, tileWidth, tileHeight, area));
	}

	/**
	 * Adds a layer showing the background above the selected one, as an undoable step.
	 */
	public void addBackground(EditableBackground b)
	{
		addLayer(new BackgroundLayerView(new BackgroundLayer(nextLayerID(), uniqueLayerName(b.getName()), 0, 100, BlendMode.Normal, 1, 1, true, false, b, false)));
	}

	private void addLayer(LayerView l)
	{
		// Inserts at the working layer's place in the sorted list. If that layer is not found,
		// indexOf gives -1, which becomes 0.
		int index = Math.max(0, getSortedLayers().indexOf(layers.get(canvas.getWorkingLayer())));
		AddRemoveLayer edit = new AddRemoveLayer(this, new LayerRow(table, l), index, null);
		// The change is made by calling redo on the edit itself; then the edit goes to the undo
		// manager.
		edit.redo();
		canvas.getUndoManager().commitEdit(edit);
		markDirty();
	}

	/**
	 * Deletes a layer with its actors (and their joints), as an undoable step. The last layer
	 * stays.
	 */
	public void deleteLayer(LayerRow row, int index)
	{
		// A null row, or a scene with a single layer, leaves everything as is.
		if(row == null || layers.size() < 2)
		{
			return;
		}

		// The removed actors and their joints are recorded into their own edit. The outer
		// recording is set aside so these changes go only there, and it is put back afterwards.
		SceneEdit objects = new SceneEdit(this, "");
		SceneEdit outer = recording;
		recording = objects;
		// Iterates a copy, because removeActor takes entries out of the map.
		for(ActorSelection a : new ArrayList<>(actors.values()))
		{
			if(a.getLayerID() == row.getLayer().getID())
			{
				removeActor(a);
			}
		}
		recording = outer;
		// The object edit is closed before the layer edit takes it.
		objects.close();

		AddRemoveLayer edit = new AddRemoveLayer(this, row, index, objects);
		edit.redo();
		canvas.getUndoManager().commitEdit(edit);
		markDirty();
	}

	/**
	 * Puts a layer into the scene and its row into the layer table, or takes them out.
	 */
	public void showLayer(LayerRow row, int index, boolean show)
	{
		LayerView l = row.getLayer();
		if(show)
		{
			putLayer(l);
			table.addLayer(row, index);
		}
		else
		{
			// The layer's actors are left as they are; only the layer maps and the table row
			// change.
			layers.remove(l.getID());
			layersByName.remove(l.getName());
			table.removeLayer(l.getID());
		}
		table.refreshLayerActions();
		refreshViews();
	}

	//=====================================================================================
	// Tiles

	public TileData getTileData(int layerID, int x, int y)
	{
		// Null for a missing ID or a background layer.
		return layers.get(layerID) instanceof InteractiveLayerView l ? l.getTiles().getTileDataAt(x, y) : null;
	}

	/**
	 * Puts a tile into a cell (null empties it) and fits the autotiles around it.
	 */
	public void setTile(InteractiveLayerView l, int x, int y, TileData data)
	{
		TerrainLayer tiles = l.getTiles();
		// A cell outside the grid is ignored, and nothing is recorded for it.
		if(x < 0 || y < 0 || x >= tiles.getWidth() || y >= tiles.getHeight())
		{
			return;
		}

		putTile(l, x, y, data);

		// Refits the cell and its eight neighbours, since a changed cell changes its neighbours'
		// flags.
		for(int dy = -1; dy <= 1; dy++)
		{
			for(int dx = -1; dx <= 1; dx++)
			{
				fitAutotile(l, x + dx, y + dy);
			}
		}
	}

	private void putTile(InteractiveLayerView l, int x, int y, TileData data)
	{
		if(recording != null)
		{
			// The old content is recorded before it is overwritten, so the edit can put it back.
			recording.tile(l.getID(), x, y, l.getTiles().getTileDataAt(x, y));
		}
		l.getTiles().setTileDataAt(x, y, data);
	}

	/**
	 * Gives an autotile the piece that fits its neighbours, unless its piece was chosen by hand.
	 * The neighbour flag has a bit for each neighbour holding the same tile: 1 top left, 2 top, 4
	 * top right, 8 left, 16 right, 32 bottom left, 64 bottom, 128 bottom right.
	 */
	private void fitAutotile(InteractiveLayerView l, int x, int y)
	{
		TileData t = l.getTiles().getTileDataAt(x, y);
		if(t == null || t.explicitAutotileIndex || !t.tile.isAutotile())
		{
			return;
		}

		// bit doubles for each neighbour in row order and skips the centre, giving the values
		// listed above. Example: the same tile to the left, right and below gives 8 | 16 | 64 =
		// 88.
		int flag = 0, bit = 1;
		for(int dy = -1; dy <= 1; dy++)
		{
			for(int dx = -1; dx <= 1; dx++)
			{
				if(dx == 0 && dy == 0)
				{
					continue;
				}
				TileData n = l.getTiles().getTileDataAt(x + dx, y + dy);
				// Tiles are compared by identity, not with equals.
				if(n != null && n.tile == t.tile)
				{
					flag |= bit;
				}
				bit <<= 1;
			}
		}

		// Writes only when the index changes, so cells that already fit are not recorded again.
		if(t.autotileIndex != flag)
		{
			putTile(l, x, y, new TileData(t.tile, (short) flag, false));
		}
	}

	/**
	 * Writes without recording and without refitting autotiles; for a missing or background layer
	 * it does nothing.
	 */
	public void restoreTile(int layerID, int x, int y, TileData data)
	{
		if(layers.get(layerID) instanceof InteractiveLayerView l)
		{
			l.getTiles().setTileDataAt(x, y, data);
		}
	}

	//=====================================================================================
	// Size

	public Grid getGrid()
	{
		Map<Integer, TerrainLayer> grids = new HashMap<>();
		for(LayerView l : layers.values())
		{
			if(l instanceof InteractiveLayerView il)
			{
				// Each grid is copied, so later edits do not change the snapshot.
				grids.put(l.getID(), il.getTiles().copy());
			}
		}
		return new Grid(width, height, new Rectangle(area), grids);
	}

	public void setGrid(Grid grid)
	{
		width = grid.width();
		height = grid.height();
		area.setBounds(grid.area());
		grid.layers().forEach((id, tiles) ->
		{
			// Copied again, so the same Grid can be applied more than once. IDs without a tile
			// view still go into the terrain.
			TerrainLayer copy = tiles.copy();
			model.getTerrain().addLayer(id, copy);
			if(layers.get(id) instanceof InteractiveLayerView l)
			{
				l.setTiles(copy);
			}
		});
		// Puts the new size and area into the model before the canvas adjusts to it.
		writeToModel();
		canvas.sceneResized();
	}

	public void insertColumn(int index, int amount, ResizeScene action)
	{
		resize(index, amount, true, action);
	}

	public void insertRow(int index, int amount, ResizeScene action)
	{
		resize(index, amount, false, action);
	}

	public void deleteColumn(int index, int amount, ResizeScene action)
	{
		// A deletion passes a negative amount to resize.
		resize(index, -amount, true, action);
	}

	public void deleteRow(int index, int amount, ResizeScene action)
	{
		resize(index, -amount, false, action);
	}

	/**
	 * Inserts (amount above 0) or deletes columns or rows of tiles at an index, recorded into the
	 * resize. Tiles after them move along; so do actors and regions lying after them, by whole
	 * tiles. A scene keeps at least one column and row.
	 */
	private void resize(int index, int amount, boolean columns, ResizeScene action)
	{
		// tiles is the count along the chosen axis. The guard needs 0 <= index <= tiles, and a
		// deletion must leave at least one tile and must not run past the end. Example: with 10
		// columns, deleting 3 at index 8 needs columns 8 to 10, and 11 > 10, so nothing changes.
		int tiles = columns ? width / tileWidth : height / tileHeight;
		if(amount < 0 && (tiles + amount < 1 || index - amount > tiles) || index < 0 || index > tiles)
		{
			return;
		}

		SceneEdit outer = recording;
		recording = action.getEdit(this);
		// Called before any tile or size changes.
		recording.grid();

		for(LayerView l : layers.values())
		{
			if(l instanceof InteractiveLayerView il)
			{
				TerrainLayer old = il.getTiles();
				// The new grid is longer or shorter by amount along one axis only.
				TerrainLayer grid = new TerrainLayer(old.getWidth() + (columns ? amount : 0), old.getHeight() + (columns ? 0 : amount));
				for(int y = 0; y < old.getHeight(); y++)
				{
					for(int x = 0; x < old.getWidth(); x++)
					{
						int c = columns ? x : y;
						// Cells in the deleted range are dropped.
						if(amount < 0 && c >= index && c < index - amount)
						{
							continue;
						}
						// Cells at or after index move by amount. Inserting 2 at index 3 moves
						// column 3 to column 5 and leaves columns 3 and 4 unwritten. Deleting 2 at
						// index 3 drops columns 3 and 4 and moves column 5 to column 3.
						int shift = c >= index ? amount : 0;
						grid.setTileDataAt(columns ? x + shift : x, columns ? y : y + shift, old.getTileDataAt(x, y));
					}
				}
				// Tiles are swapped as whole grids rather than through putTile, so no cells are
				// recorded one by one.
				model.getTerrain().addLayer(l.getID(), grid);
				il.setTiles(grid);
			}
		}

		int size = columns ? tileWidth : tileHeight;
		// Pixel edge after the affected tiles. With 32-pixel tiles, inserting at 3 gives 96;
		// deleting 2 at 3 gives (3 + 2) * 32 = 160, so objects inside deleted tiles keep their
		// place. A deletion of 2 moves objects by -64.
		int from = (index + Math.max(0, -amount)) * size;
		int dx = columns ? amount * size : 0;
		int dy = columns ? 0 : amount * size;
		for(ActorSelection a : actors.values())
		{
			if((columns ? a.getX() : a.getY()) >= from)
			{
				// Actors move through moveActor, so each move is recorded into the resize and
				// joint bounds follow.
				moveActor(a, a.getX() + dx, a.getY() + dy);
			}
		}
		for(RegionSelection r : regions.values())
		{
			if((columns ? r.getX() : r.getY()) >= from)
			{
				r.setLocation(this, r.getX() + dx, r.getY() + dy);
			}
		}
		for(TerrainRegionSelection r : terrainRegions.values())
		{
			if((columns ? r.getX() : r.getY()) >= from)
			{
				r.setLocation(this, r.getX() + dx, r.getY() + dy);
			}
		}

		// For columns dy is 0, so only width changes, and the other way round for rows; the area
		// grows or shrinks by the same pixels.
		width += dx;
		height += dy;
		area.width += dx;
		area.height += dy;

		// The outer recording comes back before writeToModel and the canvas update.
		recording = outer;
		writeToModel();
		canvas.sceneResized();
	}

	//=====================================================================================
	// Actors

	public ActorSelection getActorSelection(int ID)
	{
		return actors.get(ID);
	}

	/**
	 * The actors by name, then ID.
	 */
	public List<ActorSelection> getSortedActors()
	{
		List<ActorSelection> list = new ArrayList<>(actors.values());
		// Names compare case-insensitively; equal names fall back to ID.
		list.sort(Comparator.comparing((ActorSelection a) -> a.getActor().getName(), String.CASE_INSENSITIVE_ORDER).thenComparingInt(a -> a.getActor().getID()));
		return list;
	}

	public int getNextActorID()
	{
		// One past the highest ID, or 0 when there are none. Example: IDs 0 and 4 give 5.
		return actors.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
	}

	/**
	 * The order that puts an actor above all others in the layer.
	 */
	public int getTopOrder(int layerID)
	{
		// Highest order in the layer plus one; 0 for an empty layer, a background layer or a
		// missing ID. Example: orders 2 and 5 give 6.
		return layers.get(layerID) instanceof InteractiveLayerView l ? l.getActors().stream().mapToInt(a -> a.getActor().getOrderInLayer() + 1).max().orElse(0) : 0;
	}

	public ActorSelection addActor(ActorInstance actor)
	{
		if(recording != null)
		{
			// A null earlier state stands for an actor that did not exist; restoreActor takes that
			// to mean removal.
			recording.actor(actor.getID(), null);
		}
		ActorSelection a = new ActorSelection(actor);
		putActor(a);
		refreshViews();
		return a;
	}

	/**
	 * Removes an actor and the joints it has.
	 */
	public void removeActor(ActorSelection a)
	{
		// Joints are removed first, so while an edit records they go into it before the actor.
		// Iterates a copy because removeJoint changes the map.
		for(JointSelection j : new ArrayList<>(joints.values()))
		{
			if(j.joint.actor1 == a.getActor().getID() || j.joint.actor2 == a.getActor().getID())
			{
				removeJoint(j);
			}
		}

		if(recording != null)
		{
			recording.actor(a.getActor().getID(), a);
		}
		actors.remove(a.getActor().getID());
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
		{
			l.removeActor(a);
		}
		if(inventory != null)
		{
			inventory.removeSelection(a);
		}
		refreshViews();
	}

	public void moveActor(ActorSelection a, int x, int y)
	{
		if(recording != null)
		{
			recording.actor(a.getActor().getID(), a);
		}
		a.getActor().setLocation(x, y);
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
		{
			l.actorMoved(a);
		}
		// Bounds of every joint are recalculated, not only those on this actor.
		jointsMoved();
	}

	/**
	 * Puts the actor on another layer, above the actors there.
	 */
	public void moveActorToLayer(ActorSelection a, int layerID)
	{
		// A target that is missing, a background layer, or the actor's own layer leaves everything
		// unchanged.
		if(!(layers.get(layerID) instanceof InteractiveLayerView to) || a.getLayerID() == layerID)
		{
			return;
		}
		if(recording != null)
		{
			recording.actor(a.getActor().getID(), a);
		}
		// Leaves the old view while the actor still reports its old layer ID.
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView from)
		{
			from.removeActor(a);
		}
		// The order is taken from the target layer before the actor joins it, so it lands above
		// everything there.
		a.getActor().setOrderInLayer(getTopOrder(layerID));
		a.getActor().setLayerID(layerID);
		to.addActor(a);
		refreshViews();
	}

	/**
	 * Puts the actor above (front) or below all others of its layer.
	 */
	public void setActorOrder(ActorSelection a, boolean front)
	{
		if(recording != null)
		{
			recording.actor(a.getActor().getID(), a);
		}
		// Front is the highest order plus one; back is the lowest minus one, counting the actor
		// itself. Example: orders 0, 3 and 7 give 8 for front and -1 for back.
		int order = front ? getTopOrder(a.getLayerID())
			: layers.get(a.getLayerID()) instanceof InteractiveLayerView l ? l.getActors().stream().mapToInt(s -> s.getActor().getOrderInLayer() - 1).min().orElse(0) : 0;
		// The actor leaves its view before the order changes and rejoins after, as
		// moveActorToLayer does.
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView v)
		{
			v.removeActor(a);
		}
		a.getActor().setOrderInLayer(order);
		if(layers.get(a.getLayerID()) instanceof InteractiveLayerView v)
		{
			v.addActor(a);
		}
		refreshViews();
	}

	public void restoreActor(int ID, ActorInstance state)
	{
		ActorSelection a = actors.get(ID);
		// A null state removes the actor, no selection yet creates one around the state object
		// itself, and otherwise the fields are copied into the existing actor. This keeps the
		// existing selection as the same instance. Nothing is recorded or repainted; restored()
		// refreshes the views.
		if(state == null)
		{
			if(a != null)
			{
				actors.remove(ID);
				if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
				{
					l.removeActor(a);
				}
				if(inventory != null)
				{
					inventory.removeSelection(a);
				}
			}
		}
		else if(a == null)
		{
			putActor(new ActorSelection(state));
		}
		else
		{
			if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
			{
				l.removeActor(a);
			}
			// The actor leaves its view above before its layer and order change and joins the view
			// of its restored layer below.
			ActorInstance actor = a.getActor();
			actor.setName(state.getName());
			actor.setLocation(state.getX(), state.getY());
			actor.setLayerID(state.getLayerID());
			actor.setOrderInLayer(state.getOrderInLayer());
			actor.setAngle(state.getAngle());
			actor.setScaleX(state.getScaleX());
			actor.setScaleY(state.getScaleY());
			actor.setCustomized(state.isCustomized());
			if(layers.get(a.getLayerID()) instanceof InteractiveLayerView l)
			{
				l.addActor(a);
			}
		}
	}

	//=====================================================================================
	// Joints, regions, terrain regions

	public JointSelection getJointSelection(int ID)
	{
		return joints.get(ID);
	}

	public List<JointSelection> getSortedJointSelections()
	{
		List<JointSelection> list = new ArrayList<>(joints.values());
		// String.valueOf turns a null name into "null", so sorting does not throw.
		list.sort(Comparator.comparing((JointSelection j) -> String.valueOf(j.joint.name), String.CASE_INSENSITIVE_ORDER).thenComparingInt(j -> j.joint.ID));
		return list;
	}

	public int getNextJointID()
	{
		// One past the highest joint ID, or 0 when there are none.
		return joints.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
	}

	public JointSelection addJoint(CalleraJointDef joint)
	{
		if(recording != null)
		{
			// A null earlier state stands for a joint that did not exist.
			recording.joint(joint.ID, null);
		}
		JointSelection j = new JointSelection(joint, this);
		joints.put(joint.ID, j);
		refreshViews();
		return j;
	}

	public void removeJoint(JointSelection j)
	{
		if(recording != null)
		{
			recording.joint(j.joint.ID, j);
		}
		joints.remove(j.joint.ID);
		if(inventory != null)
		{
			inventory.removeSelection(j);
		}
		refreshViews();
	}

	private void jointsMoved()
	{
		for(JointSelection j : joints.values())
		{
			// Called after actors move or states are restored, since a joint's bounds follow its
			// actors.
			j.calculateBounds();
		}
	}

	public void restoreJoint(int ID, CalleraJointDef state)
	{
		JointSelection j = joints.get(ID);
		if(state == null)
		{
			if(j != null)
			{
				joints.remove(ID);
				if(inventory != null)
				{
					inventory.removeSelection(j);
				}
			}
		}
		else if(j == null)
		{
			joints.put(ID, new JointSelection(state, this));
		}
		else
		{
			// Unlike restoreActor, the joint object is replaced, not copied into.
			j.joint = state;
		}
	}

	public RegionSelection getRegionSelection(int ID)
	{
		return regions.get(ID);
	}

	public List<RegionSelection> getSortedRegionSelections()
	{
		List<RegionSelection> list = new ArrayList<>(regions.values());
		list.sort(Comparator.comparing((RegionSelection r) -> r.getRegion().getName(), String.CASE_INSENSITIVE_ORDER).thenComparingInt(r -> r.getRegion().getID()));
		return list;
	}

	public TerrainRegionSelection getTerrainRegionSelection(int ID)
	{
		return terrainRegions.get(ID);
	}

	public List<TerrainRegionSelection> getSortedTerrainRegionSelections()
	{
		List<TerrainRegionSelection> list = new ArrayList<>(terrainRegions.values());
		list.sort(Comparator.comparing((TerrainRegionSelection r) -> r.getTerrainRegion().getName(), String.CASE_INSENSITIVE_ORDER).thenComparingInt(r -> r.getTerrainRegion().getID()));
		return list;
	}

	/**
	 * The next free ID among regions and terrain regions.
	 */
	public int getNextRegionID()
	{
		// Regions and terrain regions share one ID range, so the result is free in both maps.
		int id = 0;
		for(int key : regions.keySet())
		{
			id = Math.max(id, key + 1);
		}
		for(int key : terrainRegions.keySet())
		{
			id = Math.max(id, key + 1);
		}
		return id;
	}

	public RegionSelection addRegion(Region r)
	{
		if(recording != null)
		{
			recording.region(r.getID(), null);
		}
		RegionSelection s = new RegionSelection(r);
		regions.put(r.getID(), s);
		refreshViews();
		return s;
	}

	public void setRegion(RegionSelection s, Region r)
	{
		if(recording != null)
		{
			// Recorded under the new region's ID, with the region being replaced as the earlier
			// state.
			recording.region(r.getID(), s.getRegion());
		}
		s.setRegion(r);
	}

	public void removeRegion(RegionSelection s)
	{
		if(recording != null)
		{
			// The region itself is recorded as the earlier state so it can be put back.
			recording.region(s.getRegion().getID(), s.getRegion());
		}
		regions.remove(s.getRegion().getID());
		if(inventory != null)
		{
			inventory.removeSelection(s);
		}
		refreshViews();
	}

	public void restoreRegion(int ID, Region state)
	{
		RegionSelection s = regions.get(ID);
		// The same three cases as restoreActor, except that an existing selection is handed the
		// state object instead of copying fields.
		if(state == null)
		{
			if(s != null)
			{
				regions.remove(ID);
				if(inventory != null)
				{
					inventory.removeSelection(s);
				}
			}
		}
		else if(s == null)
		{
			regions.put(ID, new RegionSelection(state));
		}
		else
		{
			s.setRegion(state);
		}
	}

	public TerrainRegionSelection addTerrainRegion(TerrainRegion r)
	{
		if(recording != null)
		{
			// A null earlier state stands for a terrain region that did not exist.
			recording.terrainRegion(r.getID(), null);
		}
		TerrainRegionSelection s = new TerrainRegionSelection(r);
		terrainRegions.put(r.getID(), s);
		refreshViews();
		return s;
	}

	public void setTerrainRegion(TerrainRegionSelection s, TerrainRegion r)
	{
		if(recording != null)
		{
			// Recorded under the new terrain region's ID, with the one being replaced as the
			// earlier state.
			recording.terrainRegion(r.getID(), s.getTerrainRegion());
		}
		s.setTerrainRegion(r);
	}

	public void removeTerrainRegion(TerrainRegionSelection s)
	{
		if(recording != null)
		{
			recording.terrainRegion(s.getTerrainRegion().getID(), s.getTerrainRegion());
		}
		terrainRegions.remove(s.getTerrainRegion().getID());
		if(inventory != null)
		{
			inventory.removeSelection(s);
		}
		refreshViews();
	}

	public void restoreTerrainRegion(int ID, TerrainRegion state)
	{
		TerrainRegionSelection s = terrainRegions.get(ID);
		// The same three cases as restoreRegion.
		if(state == null)
		{
			if(s != null)
			{
				terrainRegions.remove(ID);
				if(inventory != null)
				{
					inventory.removeSelection(s);
				}
			}
		}
		else if(s == null)
		{
			terrainRegions.put(ID, new TerrainRegionSelection(state));
		}
		else
		{
			s.setTerrainRegion(state);
		}
	}

	/**
	 * Drops what refers to a resource the game no longer has, as the scene model does (the actors
	 * of a deleted actor type with their joints, the tiles of a deleted tileset, the layers of a
	 * deleted background, the instances of a deleted behavior). The undo history, which may hold
	 * them, is cleared.
	 */
	public void resourceDeleted(Resource r)
	{
		// Writing first puts the editor's current objects into the model, so model.resourceDeleted
		// works on them and the contains checks below compare against the same lists.
		writeToModel();
		model.resourceDeleted(r);

		// Iterates copies, because restoreActor and restoreJoint take entries out of the maps.
		for(ActorSelection a : new ArrayList<>(actors.values()))
		{
			if(!model.getActors().contains(a.getActor()))
			{
				restoreActor(a.getActor().getID(), null);
			}
		}
		for(JointSelection j : new ArrayList<>(joints.values()))
		{
			if(!model.getJoints().contains(j.joint))
			{
				restoreJoint(j.joint.ID, null);
			}
		}
		// Layers the model no longer has are taken out of both maps and the table, but not the
		// layer -1 view, since it has none.
		for(LayerView l : new ArrayList<>(layers.values()))
		{
			if(!model.getLayers().containsKey(l.getID()))
			{
				layers.remove(l.getID());
				layersByName.remove(l.getName());
				table.removeLayer(l.getID());
			}
		}

		// Cleared before restored() runs, so no undo can bring back objects that refer to the
		// deleted resource.
		canvas.getUndoManager().discardAllEdits();
		restored();
	}

	/**
	 * After an undo or redo put earlier states back: the selection is dropped, as it may hold
	 * objects that are gone, and the views follow.
	 */
	public void restored()
	{
		// Joint bounds are recalculated first, since restored actors may sit elsewhere.
		jointsMoved();
		canvas.getSelectionController().deselect();
		if(inspector != null)
		{
			inspector.refresh();
		}
		refreshViews();
		markDirty();
	}
}
