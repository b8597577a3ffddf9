package callera.sw.app.editors.scene.layerviews;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.GroupSelection;
import callera.sw.app.editors.scene.select.TileSelection;
import callera.sw.core.lib.scene.InteractiveLayer;
import callera.sw.core.lib.scene.TerrainLayer;

/**
 * A layer of tiles and actors. Each cell of its tile grid has one TileSelection, handed out every
 * time; the actors on it are kept here by the scene model. The bucket is the area its actors lie
 * in: the scene's surroundings at first, grown by any actor placed further out.
 */
public class InteractiveLayerView extends LayerView
{
	private Color handleColor;
	private final int tileWidth, tileHeight;
	private TerrainLayer tiles;
	private TileSelection[] cells;
	private final List<ActorSelection> actors = new ArrayList<>();
	private final Rectangle bucket;

	public InteractiveLayerView(InteractiveLayer layer, TerrainLayer tiles, int tileWidth, int tileHeight, Rectangle area)
	{
		super(layer);
		handleColor = layer.getHandleColor();
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		bucket = new Rectangle(area);
		setTiles(tiles);
	}

	public TerrainLayer getTiles()
	{
		return tiles;
	}

	/**
	 * Takes another grid, after the scene was resized.
	 */
	public void setTiles(TerrainLayer tiles)
	{
		this.tiles = tiles;
		cells = new TileSelection[tiles.getWidth() * tiles.getHeight()];
	}

	/**
	 * The cell at a column and row, or null outside the grid.
	 */
	public TileSelection getTileAt(int x, int y)
	{
		if(x < 0 || y < 0 || x >= tiles.getWidth() || y >= tiles.getHeight())
		{
			return null;
		}

		int i = y * tiles.getWidth() + x;
		if(cells[i] == null)
		{
			cells[i] = new TileSelection(this, x, y);
		}
		return cells[i];
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	public List<ActorSelection> getActors()
	{
		return actors;
	}

	public void addActor(ActorSelection a)
	{
		actors.add(a);
		actorMoved(a);
	}

	public void removeActor(ActorSelection a)
	{
		actors.remove(a);
	}

	/**
	 * Grows the bucket to hold the actor where it now lies.
	 */
	public void actorMoved(ActorSelection a)
	{
		a.calculateBounds();
		bucket.add(a.getBounds());
	}

	/**
	 * The layer's actors that lie wholly inside an area (contained) or touch it.
	 */
	public GroupSelection getActorsInRegion(Rectangle area, boolean contained)
	{
		List<ActorSelection> found = new ArrayList<>();
		for(ActorSelection a : actors)
		{
			Rectangle r = a.getBounds();
			if(contained ? area.contains(r) : area.intersects(r) || area.contains(r.x, r.y))
			{
				found.add(a);
			}
		}
		return new GroupSelection(found);
	}

	public Rectangle getBucketDimensions()
	{
		return new Rectangle(bucket);
	}

	/**
	 * The colour the layer's objects are marked with.
	 */
	public Color getHandleColor()
	{
		return handleColor;
	}

	public void setHandleColor(Color handleColor)
	{
		this.handleColor = handleColor;
	}

	@Override
	public InteractiveLayer toLayer()
	{
		return new InteractiveLayer(getID(), getName(), getZOrder(), getOpacity(), getBlendMode(), getScrollFactorX(), getScrollFactorY(),
			isVisible(), isLocked(), handleColor);
	}
}
