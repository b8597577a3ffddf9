package callera.sw.core.lib.scene;

import java.util.HashMap;
import java.util.Map;

import callera.sw.core.lib.tileset.EditableTileset;

/**
 * The tiles of a scene: one TerrainLayer for each interactive layer, by layer ID.
 */
public final class Terrain
{
	private final HashMap<Integer, TerrainLayer> layers = new HashMap<Integer, TerrainLayer>();

	private Terrain()
	{
	}

	/**
	 * A terrain without layers.
	 */
	public static Terrain createNewTerrain()
	{
		return new Terrain();
	}

	/**
	 * @return the tiles of the interactive layer with that ID, or null
	 */
	public TerrainLayer getLayer(int layerID)
	{
		return layers.get(layerID);
	}

	public void addLayer(int layerID, TerrainLayer layer)
	{
		layers.put(layerID, layer);
	}

	public Terrain copy()
	{
		Terrain copy = new Terrain();
		for(Map.Entry<Integer, TerrainLayer> e : layers.entrySet())
		{
			copy.layers.put(e.getKey(), e.getValue().copy());
		}
		return copy;
	}

	/**
	 * Empties every cell that shows a tile of the tileset.
	 *
	 * @return whether any cell changed
	 */
	boolean removeTileset(EditableTileset tileset)
	{
		boolean changed = false;
		for(TerrainLayer layer : layers.values())
		{
			for(int y = 0; y < layer.getHeight(); y++)
			{
				for(int x = 0; x < layer.getWidth(); x++)
				{
					TileData t = layer.getTileDataAt(x, y);
					if(t != null && t.tile.getParent() == tileset)
					{
						layer.setTileDataAt(x, y, null);
						changed = true;
					}
				}
			}
		}
		return changed;
	}
}
