package callera.sw.core.lib.tileset;

import java.awt.Image;
import java.util.ArrayList;
import java.util.EnumSet;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.GraphicResource;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * A grid of tiles, framesAcross by framesDown, kept row by row. The first frames of the tiles
 * lie in resources/ID.png (with the scale's suffix); the frames of animated tiles and autotiles
 * in resources/ID-TILE.png, side by side.
 */
public class EditableTileset extends SWEditableResource implements GraphicResource, AtlasResource
{
	private int tileWidth;
	private int tileHeight;
	private int framesAcross;
	private int framesDown;
	private final ArrayList<EditableTile> tiles;

	public EditableTileset(Game game, int ID, String name, int tileWidth, int tileHeight)
	{
		super(game, ID, name, "");
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tiles = new ArrayList<>();
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.tileset;
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public void setTileWidth(int tileWidth)
	{
		this.tileWidth = tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	public void setTileHeight(int tileHeight)
	{
		this.tileHeight = tileHeight;
	}

	public int getFramesAcross()
	{
		return framesAcross;
	}

	public void setFramesAcross(int framesAcross)
	{
		this.framesAcross = framesAcross;
	}

	public int getFramesDown()
	{
		return framesDown;
	}

	public void setFramesDown(int framesDown)
	{
		this.framesDown = framesDown;
	}

	/**
	 * The tiles, row by row.
	 */
	public ArrayList<EditableTile> getTiles()
	{
		return tiles;
	}

	public void addTile(EditableTile tile)
	{
		tiles.add(tile);
	}

	/**
	 * One more than the highest tile ID, 0 for a tileset without tiles.
	 */
	public int getNextID()
	{
		int next = 0;
		for(EditableTile t : tiles)
		{
			next = Math.max(next, t.getID() + 1);
		}
		return next;
	}

	/**
	 * Adds a blank tile at the end of every row.
	 */
	public void appendColumnAtEnd()
	{
		for(int row = framesDown - 1; row >= 0; row--)
		{
			tiles.add(Math.min(tiles.size(), (row + 1) * framesAcross), EditableTile.createBlankTile(this));
		}
		framesAcross++;
	}

	/**
	 * Adds a row of blank tiles under the others.
	 */
	public void appendRowAtEnd()
	{
		for(int i = 0; i < framesAcross; i++)
		{
			tiles.add(EditableTile.createBlankTile(this));
		}
		framesDown++;
	}

	@Override
	public void markAsMustWrite()
	{
		super.markAsMustWrite();
		for(EditableTile t : tiles)
		{
			t.clearAutotileAnimations();
		}
	}

	@Override
	public void ensureScaledImagesExist(EnumSet<Game.Scale> scales)
	{
		for(EditableTile t : tiles)
		{
			t.getAnimation().ensureScaledFrames(scales);
		}
		markAsMustWrite();
	}

	@Override
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		long[] sum = new long[Game.Scale.values().length];
		for(EditableTile t : tiles)
		{
			AtlasResource.add(sum, t.getAnimation().getMemoryUsage(onlyEnabled));
		}
		return sum;
	}

	/**
	 * The first tile's picture.
	 */
	@Override
	public Image getThumbnail()
	{
		for(EditableTile t : tiles)
		{
			if(t.getAnimation().getNumFrames() > 0)
			{
				return t.getDefaultAnimation().getImage(0);
			}
		}
		return null;
	}

	@Override
	public EditableTileset copy()
	{
		EditableTileset copy = new EditableTileset(getGame(), getID(), getName(), tileWidth, tileHeight);
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		EditableTileset o = (EditableTileset) r;
		setCommon(o);
		tileWidth = o.tileWidth;
		tileHeight = o.tileHeight;
		framesAcross = o.framesAcross;
		framesDown = o.framesDown;
		tiles.clear();
		for(EditableTile t : o.tiles)
		{
			tiles.add(t.copy(this));
		}
	}

	/**
	 * Makes the tiles belong to this tileset's ID, as after it got a new ID.
	 */
	@Override
	public void setID(int ID)
	{
		super.setID(ID);
		for(EditableTile t : tiles)
		{
			t.getAnimation().setParentID(ID);
		}
	}

	/**
	 * A tileset refers to no other resource; its shapes are looked up when asked for.
	 */
	@Override
	public void resolve()
	{
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
