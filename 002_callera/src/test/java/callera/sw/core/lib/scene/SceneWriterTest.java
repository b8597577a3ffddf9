/*
 * Builds scenes in the sample game through a helper that registers each new SceneModel. It then
 * saves the game with SaveGameTask, closes it, reopens the sample and looks the scenes up again by
 * the IDs noted before saving. One scene has only its background layer. The other has three
 * interactive layers, each with one tile on the diagonal of its 4 by 4 terrain layer, plus two
 * actors and a distance joint linking them.
 */
package callera.sw.core.lib.scene;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.junit.jupiter.api.Test;

import callera.core.api.tasks.TaskManager;
import callera.core.api.tasks.TaskResult;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.util.gfx.BlendMode;
import callera.sw.cli.CliGameLoader;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.tasks.SaveGameTask;
import callera.test.Harness;

class SceneWriterTest
{
	/** A scene of depth 1 as the new-scene dialog makes it, with the layers, actors and joints given. */
	private static SceneModel scene(Game game, String name, Map<Integer, LayerBase> layers, Terrain terrain,
		Map<Integer, ActorInstance> actors, Map<Integer, CalleraJointDef> joints)
	{
		// The background layer with key -1 goes into the caller's map, so a scene given an empty
		// map ends up with this layer alone; the blank-scene check after reopening relies on that.
		layers.put(-1, new BackgroundLayer(-1, "", -1, 100, null, 1, 1, true, true, new ColorBackground(Color.WHITE, false), false));
		// The ID comes from getNextResourceID and the scene is added to the game only at the end,
		// so callers read it with getID to find the scene again once the game is reopened.
		SceneModel s = new SceneModel(game, game.getNextResourceID(SceneModel.class), name, "", "standard", 128, 128,
			1, -32, -32, 192, 192, 32, 32, 1, true, actors, joints, new HashMap<>(), new HashMap<>(), layers,
			new HashMap<>(), new ArrayList<>(), 0, 0, -1);
		s.setTerrain(terrain);
		game.addResource(s);
		return s;
	}

	/**
	 * Asserts the save succeeded, closes the game and returns a newly opened sample, so the Game
	 * passed in should not be used afterwards; the caller reassigns its variable for that reason.
	 */
	private static Game saveAndReopen(Game game)
	{
		assertThat(TaskManager.await(new SaveGameTask(Set.of(), game))).isEqualTo(TaskResult.SUCCESS);
		CliGameLoader.closeGame();
		return Harness.openGame(Harness.SAMPLE);
	}

	/**
	 * Scenes of depth 1 save and read back whatever their tile layers: a new one with none, one with
	 * three (each with its tiles); a joint keeps its collideConnected.
	 */
	@Test
	void scenesOfDepthOneWithNoneOrThreeTileLayersAndAJointReadBackEqual()
	{
		Game game = Harness.openGame(Harness.SAMPLE);
		// getFirst throws when the list is empty, so the test needs the sample to hold at least
		// one actor type and one editable tileset.
		IActorType hero = game.getResources(IActorType.class).getFirst();
		EditableTileset ground = game.getResources(EditableTileset.class).getFirst();

		int blankID = scene(game, "Blank", new HashMap<>(), Terrain.createNewTerrain(), new HashMap<>(), new HashMap<>()).getID();

		Map<Integer, LayerBase> layers = new HashMap<>();
		Terrain terrain = Terrain.createNewTerrain();
		// Layer i gets a tile only at (i, i): layer 0 at (0,0), layer 2 at (2,2), and the check
		// after reopening expects exactly these cells.
		for(int id = 0; id < 3; id++)
		{
			layers.put(id, new InteractiveLayer(id, "Layer " + id, id, 100, BlendMode.Normal, 1, 1, true, false, Color.RED));
			TerrainLayer tiles = new TerrainLayer(4, 4);
			tiles.setTileDataAt(id, id, new TileData(ground.getTiles().getFirst(), (short) 0, false));
			terrain.addLayer(id, tiles);
		}
		Map<Integer, ActorInstance> actors = new HashMap<>();
		// Two actors with IDs 0 and 1 at x 0 and 32; the joint below refers to them by these IDs.
		for(int id = 0; id < 2; id++)
			actors.put(id, new ActorInstance(id, "Hero", 32 * id, 0, 0, id, 0, false, 1, 1, hero, new HashMap<Integer, SnippetInstance>()));
		DistanceJointDef joint = new DistanceJointDef();
		joint.ID = 0;
		joint.name = "Stick";
		joint.actor1 = 0;
		joint.actor2 = 1;
		// Set to true so the read-back check can tell it apart from the false that jbox2d's
		// JointDef starts with.
		joint.collideConnected = true;
		// Map.of gives an immutable map, so the joint map is copied into a HashMap before the
		// scene takes it.
		int layeredID = scene(game, "Layered", layers, terrain, actors, new HashMap<>(Map.of(0, joint))).getID();

		game = saveAndReopen(game);

		SceneModel blank = game.getResource(SceneModel.class, blankID);
		assertThat(blank.getLayers().values()).noneMatch(l -> l instanceof InteractiveLayer);

		SceneModel layered = game.getResource(SceneModel.class, layeredID);
		// Layers are matched in any order, since only their IDs and names are compared, not where
		// getSortedLayers places them.
		assertThat(layered.getSortedLayers()).filteredOn(l -> l instanceof InteractiveLayer)
			.extracting(LayerBase::getID, LayerBase::getName).containsExactlyInAnyOrder(
				tuple(0, "Layer 0"), tuple(1, "Layer 1"), tuple(2, "Layer 2"));
		// Checks all 16 cells of each layer: a cell must hold a tile exactly when both its
		// coordinates equal the layer ID.
		for(int id = 0; id < 3; id++)
		{
			TerrainLayer tiles = layered.getTerrain().getLayer(id);
			for(int x = 0; x < 4; x++)
				for(int y = 0; y < 4; y++)
					assertThat(tiles.getTileDataAt(x, y) != null).as("layer %d at %d,%d", id, x, y).isEqualTo(x == id && y == id);
		}
		assertThat(layered.getActors()).hasSize(2);
		assertThat(layered.getJoints()).singleElement().satisfies(j -> assertThat(j.collideConnected).isTrue());
	}
}
