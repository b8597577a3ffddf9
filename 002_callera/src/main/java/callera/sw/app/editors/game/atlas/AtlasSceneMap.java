package callera.sw.app.editors.game.atlas;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.SceneWriter;

/**
 * Which atlases each scene loads, seen from both sides. The sets are views of the scenes' own
 * atlas lists (read from the scene files on first use), so a change through either side changes
 * the scene; a scene marked dirty gets its atlases written to its file on save.
 */
public class AtlasSceneMap
{
	private final Game game;
	private final Set<SceneModel> dirty = new LinkedHashSet<>();

	public AtlasSceneMap(Game game)
	{
		this.game = game;
	}

	/**
	 * The IDs of the atlases the scene loads.
	 */
	public Set<Integer> getAtlasesForScene(SceneModel scene)
	{
		return new SceneAtlases(scene);
	}

	/**
	 * The IDs of the scenes that load the atlas.
	 */
	public Set<Integer> getScenesForAtlas(Atlas atlas)
	{
		return new AtlasScenes(atlas.getAtlasID());
	}

	/**
	 * A scene that keeps the atlases of the scene before it loads none of its own.
	 */
	public boolean getSceneRetainsAtlases(SceneModel scene)
	{
		scene.resolve();
		return scene.isRetainsAtlases();
	}

	public void setSceneDirty(SceneModel scene)
	{
		dirty.add(scene);
	}

	/**
	 * Writes the atlases of the scenes changed since the last save into their files.
	 */
	public void save()
	{
		for(SceneModel scene : dirty)
		{
			SceneWriter.overwriteAtlases(scene, game);
		}
		dirty.clear();
	}

	private final class SceneAtlases extends AbstractSet<Integer>
	{
		private final SceneModel scene;

		SceneAtlases(SceneModel scene)
		{
			this.scene = scene;
		}

		private List<Atlas> atlases()
		{
			scene.resolve();
			return scene.getAtlases();
		}

		@Override
		public Iterator<Integer> iterator()
		{
			return atlases().stream().map(Atlas::getAtlasID).distinct().toList().iterator();
		}

		@Override
		public int size()
		{
			return (int) atlases().stream().map(Atlas::getAtlasID).distinct().count();
		}

		@Override
		public boolean contains(Object o)
		{
			return o instanceof Integer id && atlases().stream().anyMatch(a -> a.getAtlasID() == id);
		}

		@Override
		public boolean add(Integer id)
		{
			Atlas atlas = game.getAtlas(id);
			if(atlas == null || contains(id))
				return false;
			return atlases().add(atlas);
		}

		@Override
		public boolean remove(Object o)
		{
			return o instanceof Integer id && atlases().removeIf(a -> a.getAtlasID() == id);
		}
	}

	private final class AtlasScenes extends AbstractSet<Integer>
	{
		private final int atlasID;

		AtlasScenes(int atlasID)
		{
			this.atlasID = atlasID;
		}

		private List<Integer> scenes()
		{
			return game.getResources(SceneModel.class).stream()
				.filter(s -> new SceneAtlases(s).contains(atlasID))
				.map(SceneModel::getID)
				.toList();
		}

		@Override
		public Iterator<Integer> iterator()
		{
			return scenes().iterator();
		}

		@Override
		public int size()
		{
			return scenes().size();
		}

		@Override
		public boolean contains(Object o)
		{
			return o instanceof Integer id && game.getResource(SceneModel.class, id) instanceof SceneModel s && new SceneAtlases(s).contains(atlasID);
		}

		@Override
		public boolean add(Integer id)
		{
			return game.getResource(SceneModel.class, id) instanceof SceneModel s && new SceneAtlases(s).add(atlasID);
		}

		@Override
		public boolean remove(Object o)
		{
			return o instanceof Integer id && game.getResource(SceneModel.class, id) instanceof SceneModel s && new SceneAtlases(s).remove(atlasID);
		}
	}
}
