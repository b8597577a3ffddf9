package callera.sw.core.lib.scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.phys2d.BaseShape;
import org.phys2d.IPoly;

import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * Turns the collision shapes of a scene's tiles into the polygons of its terrain. Tiles whose
 * shape fills the whole cell are joined, over all tile layers together, into rectangles; every
 * other polygon shape stands on its own at its cell. The combination table holds, per shape of
 * the game, its outline in tile units (0 to 1) and whether it fills the cell; it is made on first
 * use and dropped when the shapes change.
 */
public final class SceneTileCombiner
{
	private static final float EPSILON = 1e-4f;

	private final Game game;
	private Map<Integer, Vec2[]> table;

	public SceneTileCombiner(Game game)
	{
		this.game = game;
	}

	public synchronized void disposeCombinationTable()
	{
		table = null;
	}

	/**
	 * The terrain polygons in scene pixels, each one new (callers may move its vertices).
	 */
	public synchronized ArrayList<BaseShape> processScene(SceneModel scene)
	{
		if(table == null)
		{
			table = new HashMap<Integer, Vec2[]>();
			for(ShapeEntry e : game.getShapeMap().values())
			{
				table.put(e.getID(), outline(e.getShape()));
			}
		}

		int w = scene.getWidthInTiles();
		int h = scene.getHeightInTiles();
		float tw = scene.getTileWidth();
		float th = scene.getTileHeight();

		ArrayList<BaseShape> result = new ArrayList<BaseShape>();
		boolean[][] solid = new boolean[h][w];

		for(LayerBase l : scene.getSortedLayers())
		{
			TerrainLayer layer = l instanceof InteractiveLayer ? scene.getTerrain().getLayer(l.getID()) : null;
			if(layer == null)
			{
				continue;
			}

			for(int y = 0; y < h; y++)
			{
				for(int x = 0; x < w; x++)
				{
					TileData t = layer.getTileDataAt(x, y);
					ShapeEntry entry = t == null ? null : t.tile.getShape();
					Vec2[] unit = entry == null ? null : table.computeIfAbsent(entry.getID(), id -> outline(entry.getShape()));
					if(unit == null)
					{
						continue;
					}

					if(fillsCell(unit))
					{
						solid[y][x] = true;
						continue;
					}

					Vec2[] v = new Vec2[unit.length];
					for(int i = 0; i < unit.length; i++)
					{
						v[i] = new Vec2((x + unit[i].x) * tw, (y + unit[i].y) * th);
					}
					result.add(new Polygon(v));
				}
			}
		}

		// Each rectangle takes the longest run of free solid cells in its row, then grows down
		// while the rows below have the same run free and solid.
		boolean[][] taken = new boolean[h][w];
		for(int y = 0; y < h; y++)
		{
			for(int x = 0; x < w; x++)
			{
				if(!solid[y][x] || taken[y][x])
				{
					continue;
				}

				int x2 = x;
				while(x2 + 1 < w && solid[y][x2 + 1] && !taken[y][x2 + 1])
				{
					x2++;
				}

				int y2 = y;
				while(y2 + 1 < h && rowFree(solid, taken, y2 + 1, x, x2))
				{
					y2++;
				}

				for(int ty = y; ty <= y2; ty++)
				{
					for(int tx = x; tx <= x2; tx++)
					{
						taken[ty][tx] = true;
					}
				}

				result.add(new Polygon(new Vec2[] {
					new Vec2(x * tw, y * th),
					new Vec2(x * tw, (y2 + 1) * th),
					new Vec2((x2 + 1) * tw, (y2 + 1) * th),
					new Vec2((x2 + 1) * tw, y * th)}));
			}
		}

		return result;
	}

	private static boolean rowFree(boolean[][] solid, boolean[][] taken, int y, int x1, int x2)
	{
		for(int x = x1; x <= x2; x++)
		{
			if(!solid[y][x] || taken[y][x])
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * The polygon's vertices, or null for no shape or a shape that is not a polygon.
	 */
	private static Vec2[] outline(ShapeDef shape)
	{
		return shape instanceof PolygonDef p && p.getVertexCount() >= 3 ? p.getVertexArray() : null;
	}

	/**
	 * Whether the outline is the unit square: four vertices, one on each corner.
	 */
	private static boolean fillsCell(Vec2[] v)
	{
		if(v.length != 4)
		{
			return false;
		}
		int corners = 0;
		for(Vec2 p : v)
		{
			boolean xEdge = Math.abs(p.x) < EPSILON || Math.abs(p.x - 1) < EPSILON;
			boolean yEdge = Math.abs(p.y) < EPSILON || Math.abs(p.y - 1) < EPSILON;
			if(!xEdge || !yEdge)
			{
				return false;
			}
			corners |= 1 << ((p.x > .5f ? 2 : 0) + (p.y > .5f ? 1 : 0));
		}
		return corners == 0b1111;
	}

	/**
	 * A terrain polygon whose vertices are its own.
	 */
	private static final class Polygon extends BaseShape implements IPoly
	{
		private final Vec2[] vertices;

		Polygon(Vec2[] vertices)
		{
			this.vertices = vertices;
		}

		@Override
		public Vec2[] getVertices()
		{
			return vertices;
		}
	}
}
