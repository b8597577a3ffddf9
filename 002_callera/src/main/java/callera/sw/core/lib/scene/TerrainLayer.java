package callera.sw.core.lib.scene;

/**
 * The tiles of one interactive layer, a grid of cells counted in tiles from the top left. A
 * cell outside the grid reads as empty.
 */
public final class TerrainLayer
{
	private final int width;
	private final int height;
	private final TileData[] cells;

	public TerrainLayer(int width, int height)
	{
		this.width = width;
		this.height = height;
		this.cells = new TileData[width * height];
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	/**
	 * @return the cell's tile, or null for an empty cell
	 */
	public TileData getTileDataAt(int x, int y)
	{
		return inside(x, y) ? cells[y * width + x] : null;
	}

	/**
	 * @param data null empties the cell; a cell outside the grid is left alone
	 */
	public void setTileDataAt(int x, int y, TileData data)
	{
		if(inside(x, y))
		{
			cells[y * width + x] = data;
		}
	}

	private boolean inside(int x, int y)
	{
		return x >= 0 && y >= 0 && x < width && y < height;
	}

	public TerrainLayer copy()
	{
		TerrainLayer copy = new TerrainLayer(width, height);
		for(int i = 0; i < cells.length; i++)
		{
			copy.cells[i] = cells[i] == null ? null : cells[i].copy();
		}
		return copy;
	}
}
