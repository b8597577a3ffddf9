/*
 * Holds the single shared set of scene editor actions, built lazily on the first call to get().
 * The actions are public final fields, so every caller of get() sees the same SAction objects for
 * the drawing tools, the layer and object-kind modes, the view toggles, the layer commands and the
 * edit commands. Each action is built from a key string, and all but the edit commands also get an
 * icon path under res/.
 */
package callera.sw.app.editors.scene;

import callera.app.actions.SAction;

/**
 * Actions of the scene editor: its tools, working modes, view toggles, layer and edit commands.
 * Editors take copies where they bind their own listener.
 */
public final class SceneEditorActions
{
	/**
	 * Null until the first get(); after that it holds the one instance for the rest of the run.
	 */
	private static SceneEditorActions instance;

	/**
	 * Drawing tools: selecting, painting tiles, inserting and deleting rows and columns, placing
	 * the three joint kinds and drawing box, circle and polygon regions and terrain regions. Each
	 * is created once, with its icon resolved from the toolbox folder.
	 */
	public final SAction toolsSelect = new SAction("tools.select").withIcon("res/toolbox/select.png");
	public final SAction toolsPencil = new SAction("tools.pencil").withIcon("res/toolbox/pencil.png");
	public final SAction toolsRectangle = new SAction("tools.rectangle").withIcon("res/toolbox/rectangle.png");
	public final SAction toolsFill = new SAction("tools.fill").withIcon("res/toolbox/fill.png");
	public final SAction toolsInsertColumn = new SAction("tools.insertcol").withIcon("res/toolbox/insert_col.png");
	public final SAction toolsInsertRow = new SAction("tools.insertrow").withIcon("res/toolbox/insert_row.png");
	public final SAction toolsDeleteColumn = new SAction("tools.deletecol").withIcon("res/toolbox/delete_col.png");
	public final SAction toolsDeleteRow = new SAction("tools.deleterow").withIcon("res/toolbox/delete_row.png");
	public final SAction toolsStick = new SAction("tools.stick").withIcon("res/toolbox/stick.png");
	public final SAction toolsHinge = new SAction("tools.hinge").withIcon("res/toolbox/hinge.png");
	public final SAction toolsSliding = new SAction("tools.sliding").withIcon("res/toolbox/sliding.png");
	public final SAction toolsRegionBox = new SAction("tools.region.box").withIcon("res/toolbox/region_box.png");
	public final SAction toolsRegionCircle = new SAction("tools.region.circle").withIcon("res/toolbox/region_circle.png");
	public final SAction toolsRegionPolygon = new SAction("tools.region.poly").withIcon("res/toolbox/region_poly.png");
	public final SAction toolsTerrainRegionBox = new SAction("tools.terrain.box").withIcon("res/toolbox/terrain_box.png");
	public final SAction toolsTerrainRegionCircle = new SAction("tools.terrain.circle").withIcon("res/toolbox/terrain_circle.png");
	public final SAction toolsTerrainRegionPolygon = new SAction("tools.terrain.poly").withIcon("res/toolbox/terrain_poly.png");

	/**
	 * Working modes: whether edits reach one layer or all of them, and which kind of object (all,
	 * tiles, actors, joints, regions or terrain regions) the designer works with.
	 */
	public final SAction toolsOneLayer = new SAction("tools.onelayer").withIcon("res/toolbox/one_layer.png");
	public final SAction toolsAllLayers = new SAction("tools.alllayers").withIcon("res/toolbox/all_layers.png");
	public final SAction toolsObjectsAll = new SAction("tools.all").withIcon("res/toolbox/all.png");
	public final SAction toolsObjectsTiles = new SAction("tools.tiles").withIcon("res/toolbox/tiles.png");
	public final SAction toolsObjectsActors = new SAction("tools.actors").withIcon("res/toolbox/actors.png");
	public final SAction toolsObjectsJoints = new SAction("tools.joints").withIcon("res/toolbox/joints.png");
	public final SAction toolsObjectsRegions = new SAction("tools.regions").withIcon("res/toolbox/region2.png");
	public final SAction toolsObjectsTerrainRegions = new SAction("tools.terrain.regions").withIcon("res/toolbox/terrain_region.png");

	/**
	 * View toggles and the capture command; the animation toggle reuses the common play icon
	 * rather than a toolbox one.
	 */
	public final SAction toolsCapture = new SAction("tools.capture").withIcon("res/toolbox/capture.png");
	public final SAction toolsToggleScreenBounds = new SAction("tools.screen").withIcon("res/toolbox/screen.png");
	public final SAction toolsToggleGrid = new SAction("tools.grid").withIcon("res/toolbox/grid.png");
	public final SAction toolsEditGrid = new SAction("tools.editgrid").withIcon("res/toolbox/grid_edit.png");
	public final SAction toolsToggleAutoSnap = new SAction("tools.autoSnap").withIcon("res/toolbox/snap.png");
	public final SAction toolsToggleEffects = new SAction("tools.effects").withIcon("res/toolbox/effects.png");
	public final SAction toolsToggleAnimations = new SAction("tools.anim").withIcon("res/common/play.png");

	/**
	 * Layer commands for the layer list, using the common icons plus the layer and background
	 * icons for the two new-layer variants.
	 */
	public final SAction layerNew = new SAction("layer.new").withIcon("res/common/plus.png");
	public final SAction layerNewInteractive = new SAction("layer.new.tiles").withIcon("res/main/layers.png");
	public final SAction layerNewBackground = new SAction("layer.new.background").withIcon("res/libraries/background.png");
	public final SAction layerDelete = new SAction("layer.delete").withIcon("res/common/minus.png");
	public final SAction layerUp = new SAction("layer.up").withIcon("res/common/up.png");
	public final SAction layerDown = new SAction("layer.down").withIcon("res/common/down.png");
	public final SAction layerProperties = new SAction("layer.properties").withIcon("res/common/gear.png");
	public final SAction layerEditBackground = new SAction("layer.editbackground").withIcon("res/common/edit.png");

	/**
	 * Edit commands are the only actions here built without an icon.
	 */
	public final SAction editCut = new SAction("scene.edit.cut");
	public final SAction editCopy = new SAction("scene.edit.copy");
	public final SAction editPaste = new SAction("scene.edit.paste");
	public final SAction editDelete = new SAction("scene.edit.delete");
	public final SAction editSelectAll = new SAction("scene.edit.selectall");
	public final SAction editBringToFront = new SAction("scene.edit.front");
	public final SAction editSendToBack = new SAction("scene.edit.back");
	public final SAction editActorType = new SAction("scene.edit.actortype");

	/**
	 * The private constructor leaves get() as the only way to obtain the actions.
	 */
	private SceneEditorActions() {}

	/**
	 * Synchronized, so two threads calling at once still create only one instance; later calls
	 * return it without building anything.
	 */
	public static synchronized SceneEditorActions get()
	{
		if (instance == null)
		{
			instance = new SceneEditorActions();
		}
		return instance;
	}
}
