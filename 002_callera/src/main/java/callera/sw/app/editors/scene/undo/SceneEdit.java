/*
 * Records one undoable scene step as a pair of states per object, before and after. While
 * recording, the model reports each object's state before its first change, and close reads the
 * state after. undo and redo then push index 0 or 1 back into the model through its restore calls,
 * followed by a single restored call. The maps are LinkedHashMaps, so objects are restored in the
 * order they were first recorded.
 */
package callera.sw.app.editors.scene.undo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.TerrainRegion;
import callera.sw.core.lib.scene.TileData;

/**
 * One undoable step in a scene: while it records, the scene model hands it the state of each
 * tile cell, actor, joint, region or terrain region before its first change (null for one that
 * did not exist), and for a resize the scene's size and tile grids. close takes the states after;
 * undo puts the earlier ones back, redo the later ones.
 */
public class SceneEdit extends AbstractUndoableEdit
{
	private final EditorSceneModel model;
	private final String name;

	/**
	 * The key is List.of(layerID, col, row). List equality compares contents, so the same cell
	 * always maps to one entry. Each value is {before, after}.
	 */
	private final Map<List<Integer>, TileData[]> tiles = new LinkedHashMap<>();
	private final Map<Integer, ActorInstance[]> actors = new LinkedHashMap<>();
	private final Map<Integer, CalleraJointDef[]> joints = new LinkedHashMap<>();
	private final Map<Integer, Region[]> regions = new LinkedHashMap<>();
	private final Map<Integer, TerrainRegion[]> terrainRegions = new LinkedHashMap<>();
	/**
	 * grid[0] is the grid before the step and grid[1] the grid after. Null means no resize was
	 * recorded.
	 */
	private final EditorSceneModel.Grid[] grid = new EditorSceneModel.Grid[2];

	public SceneEdit(EditorSceneModel model, String name)
	{
		this.model = model;
		this.name = name;
	}

	public void tile(int layerID, int x, int y, TileData before)
	{
		// putIfAbsent keeps only the first before-state. A cell changed twice in one step
		// therefore undoes to its state from before the whole step. The same rule holds for every
		// object kind and for the grid.
		tiles.putIfAbsent(List.of(layerID, x, y), new TileData[] {before == null ? null : before.copy(), null});
	}

	public void actor(int ID, ActorSelection before)
	{
		actors.putIfAbsent(ID, new ActorInstance[] {before == null ? null : snapshot(before.getActor()), null});
	}

	public void joint(int ID, JointSelection before)
	{
		joints.putIfAbsent(ID, new CalleraJointDef[] {before == null ? null : SceneModel.copyJoint(before.joint), null});
	}

	public void region(int ID, Region before)
	{
		regions.putIfAbsent(ID, new Region[] {before == null ? null : before.copy(), null});
	}

	public void terrainRegion(int ID, TerrainRegion before)
	{
		terrainRegions.putIfAbsent(ID, new TerrainRegion[] {before == null ? null : before.copy(), null});
	}

	public void grid()
	{
		if(grid[0] == null)
		{
			grid[0] = model.getGrid();
		}
	}

	/**
	 * Takes the states after the change.
	 *
	 * @return false when the step changed nothing
	 */
	public boolean close()
	{
		// The after-state of each recorded cell is read from the model now.
		tiles.forEach((k, v) -> v[1] = copy(model.getTileData(k.get(0), k.get(1), k.get(2))));
		// Only tiles are pruned when unchanged. A cell painted and then cleared again has null on
		// both sides and is dropped. Actors, joints and regions are kept even when equal.
		tiles.values().removeIf(v -> v[0] == null ? v[1] == null : v[0].equals(v[1]));
		// A null after-state means the object no longer exists, so redo removes it.
		actors.forEach((k, v) -> v[1] = model.getActorSelection(k) == null ? null : snapshot(model.getActorSelection(k).getActor()));
		joints.forEach((k, v) -> v[1] = model.getJointSelection(k) == null ? null : SceneModel.copyJoint(model.getJointSelection(k).joint));
		regions.forEach((k, v) -> v[1] = model.getRegionSelection(k) == null ? null : model.getRegionSelection(k).getRegion().copy());
		terrainRegions.forEach((k, v) -> v[1] = model.getTerrainRegionSelection(k) == null ? null : model.getTerrainRegionSelection(k).getTerrainRegion().copy());
		if(grid[0] != null)
		{
			grid[1] = model.getGrid();
		}
		// The step counts as a change when a resize or any object was recorded.
		return grid[0] != null || !tiles.isEmpty() || !actors.isEmpty() || !joints.isEmpty() || !regions.isEmpty() || !terrainRegions.isEmpty();
	}

	@Override
	public void undo()
	{
		// AbstractUndoableEdit throws CannotUndoException when this edit cannot be undone, so
		// apply never runs twice in the same direction.
		super.undo();
		apply(0);
	}

	@Override
	public void redo()
	{
		super.redo();
		apply(1);
	}

	private void apply(int i)
	{
		// The grid is set before tiles, so tiles are restored into the grid of that state.
		if(grid[i] != null)
		{
			model.setGrid(grid[i]);
		}
		// Each stored state is copied again on the way out, so the model does not get the array's
		// own objects.
		tiles.forEach((k, v) -> model.restoreTile(k.get(0), k.get(1), k.get(2), copy(v[i])));
		actors.forEach((k, v) -> model.restoreActor(k, v[i] == null ? null : snapshot(v[i])));
		joints.forEach((k, v) -> model.restoreJoint(k, v[i] == null ? null : SceneModel.copyJoint(v[i])));
		regions.forEach((k, v) -> model.restoreRegion(k, v[i] == null ? null : v[i].copy()));
		terrainRegions.forEach((k, v) -> model.restoreTerrainRegion(k, v[i] == null ? null : v[i].copy()));
		model.restored();
	}

	private static TileData copy(TileData t)
	{
		return t == null ? null : t.copy();
	}

	/**
	 * A copy of the actor's placement, sharing its type and behaviors.
	 */
	public static ActorInstance snapshot(ActorInstance a)
	{
		// A new ActorInstance with the same values, holding the same actor type and snippet
		// objects.
		return new ActorInstance(a.getID(), a.getName(), a.getX(), a.getY(), a.getLayerID(), a.getOrderInLayer(), a.getAngle(),
			a.isCustomized(), a.getScaleX(), a.getScaleY(), a.getActorType(), a.getSnippets());
	}

	@Override
	public String getPresentationName()
	{
		return name;
	}
}
