package callera.sw.core.lib.tileset;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * A tile of a tileset: its frames, its collision shape (one of the game's tile shapes), free data
 * text for behaviors, and, for an autotile, the format its picture follows.
 */
public class EditableTile
{
	private final EditableTileset parent;
	private final int ID;
	private final EditableAnimation animation;
	private int collisionID;
	private String data;
	private int autotileFormatID;
	private final Map<Integer, EditableAnimation> autotileAnimations;

	public EditableTile(EditableTileset parent, int ID, EditableAnimation animation)
	{
		this.parent = parent;
		this.ID = ID;
		this.animation = animation;
		this.collisionID = -1;
		this.data = "";
		this.autotileFormatID = -1;
		this.autotileAnimations = new HashMap<>();
	}

	/**
	 * A tile of one transparent frame per enabled scale, with no shape, to fill the grid.
	 */
	public static EditableTile createBlankTile(EditableTileset tileset)
	{
		int id = tileset.getNextID();
		EditableAnimation a = new EditableAnimation(tileset, id);
		for(Game.Scale scale : tileset.getGame().projectScales.getEnabledScales())
		{
			a.addFrame(new Frame(new BufferedImage(Math.max(1, (int) (tileset.getTileWidth() * scale.value)),
				Math.max(1, (int) (tileset.getTileHeight() * scale.value)), BufferedImage.TYPE_INT_ARGB)), scale);
		}
		return new EditableTile(tileset, id, a);
	}

	public EditableTileset getParent()
	{
		return parent;
	}

	public int getID()
	{
		return ID;
	}

	/**
	 * The tile's own frames; for an autotile, whole pictures in its format.
	 */
	public EditableAnimation getAnimation()
	{
		return animation;
	}

	/**
	 * What a scene shows for the tile: its frames, or for an autotile the piece with all eight
	 * neighbours filled.
	 */
	public EditableAnimation getDefaultAnimation()
	{
		return isAutotile() ? getAnimation((short) 255) : animation;
	}

	/**
	 * The frames of an autotile for a neighbour flag, each put together from the quarters its
	 * corners name; null for a flag the format has no corners for. Made once per corner set.
	 */
	public EditableAnimation getAnimation(short flag)
	{
		AutotileFormat format = getAutotileFormat();
		if(format == null || flag < 0 || flag > 255 || format.animIndex[flag] == -1)
		{
			return null;
		}
		int index = format.animIndex[flag];
		EditableAnimation a = autotileAnimations.get(index);
		if(a == null)
		{
			a = new EditableAnimation(parent, ID);
			for(Game.Scale scale : parent.getGame().projectScales.getEnabledScales())
			{
				for(int i = 0; i < animation.getNumFrames(); i++)
				{
					Frame f = animation.getFrame(i, scale);
					a.addFrame(new Frame(compose(f.getImage(), format, format.animCorners[index], scale), f.getDuration()), scale);
				}
			}
			autotileAnimations.put(index, a);
		}
		return a;
	}

	private BufferedImage compose(Image source, AutotileFormat format, AutotileFormat.Corners corners, Game.Scale scale)
	{
		int w = Math.max(2, (int) (parent.getTileWidth() * scale.value));
		int h = Math.max(2, (int) (parent.getTileHeight() * scale.value));
		int hw = w / 2;
		int hh = h / 2;
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		Point[] points = corners.points();
		for(int q = 0; q < 4; q++)
		{
			int dx = (q % 2) * hw;
			int dy = (q / 2) * hh;
			int sx = points[q].x * hw;
			int sy = points[q].y * hh;
			g.drawImage(source, dx, dy, dx + hw, dy + hh, sx, sy, sx + hw, sy + hh, null);
		}
		g.dispose();
		return out;
	}

	/**
	 * Drops the pieces made for an autotile, after its frames or format changed.
	 */
	void clearAutotileAnimations()
	{
		autotileAnimations.clear();
	}

	/**
	 * @return the autotile format, or null for a plain tile
	 */
	public AutotileFormat getAutotileFormat()
	{
		return autotileFormatID == -1 ? null : parent.getGame().getAutotileFormat(autotileFormatID);
	}

	public int getAutotileFormatID()
	{
		return autotileFormatID;
	}

	public void setAutotileFormatID(int autotileFormatID)
	{
		this.autotileFormatID = autotileFormatID;
		autotileAnimations.clear();
	}

	public boolean isAutotile()
	{
		return getAutotileFormat() != null;
	}

	/**
	 * The ID of the tile's shape in the game's shape map, -1 for none.
	 */
	public int getCollisionID()
	{
		return collisionID;
	}

	public void setCollisionID(int collisionID)
	{
		this.collisionID = collisionID;
	}

	/**
	 * @return the game's shape the tile collides with, or null
	 */
	public ShapeEntry getShape()
	{
		return collisionID == -1 ? null : parent.getGame().getShapeMap().get(collisionID);
	}

	/**
	 * Null (or the list's "none" entry, ID -1) leaves the tile without a shape.
	 */
	public void setShape(ShapeEntry shape)
	{
		this.collisionID = shape == null ? -1 : shape.getID();
	}

	public String getData()
	{
		return data;
	}

	public void setData(String data)
	{
		this.data = data;
	}

	/**
	 * A copy for the given tileset, with copies of the frames.
	 */
	EditableTile copy(EditableTileset newParent)
	{
		EditableTile t = new EditableTile(newParent, ID, animation.copy(newParent.getID()));
		t.collisionID = collisionID;
		t.data = data;
		t.autotileFormatID = autotileFormatID;
		return t;
	}
}
