package callera.sw.app.editors.scene.select;

import java.awt.Rectangle;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.core.lib.scene.TileData;

/**
 * One cell of a tile layer, empty or not. Its bounds are where the cell shows, the layer's offset
 * included.
 */
public class TileSelection extends Selection
{
	private final InteractiveLayerView layer;
	private final int col, row;

	public TileSelection(InteractiveLayerView layer, int col, int row)
	{
		this.layer = layer;
		this.col = col;
		this.row = row;
		calculateBounds();
	}

	public InteractiveLayerView getLayer()
	{
		return layer;
	}

	public int getCol()
	{
		return col;
	}

	public int getRow()
	{
		return row;
	}

	/**
	 * The cell's tile, or null when the cell is empty.
	 */
	public TileData getTileData()
	{
		return layer.getTiles().getTileDataAt(col, row);
	}

	@Override
	public Rectangle getBounds()
	{
		calculateBounds();
		return super.getBounds();
	}

	@Override
	public void calculateBounds()
	{
		int tw = layer.getTileWidth();
		int th = layer.getTileHeight();
		bounds.setBounds(col * tw + layer.getXOffset(), row * th + layer.getYOffset(), tw, th);
	}

	@Override
	public int getLayerID()
	{
		return layer.getID();
	}

	/**
	 * Moves the cell's tile to the cell at x, y, which it leaves empty.
	 */
	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		int tc = Math.floorDiv(x - layer.getXOffset(), layer.getTileWidth());
		int tr = Math.floorDiv(y - layer.getYOffset(), layer.getTileHeight());

		if(tc != col || tr != row)
		{
			TileData data = getTileData();
			model.setTile(layer, col, row, null);
			model.setTile(layer, tc, tr, data);
		}
	}
}
