package callera.sw.core.lib.tileset;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.io.IOHelper;
import callera.engine.mbs.res.MbsTile;
import callera.engine.mbs.res.MbsTileset;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes a tileset as a "tileset" element with a "tile" child per tile, and its pictures: the
 * grid of first frames per scale, and a strip per animated tile or autotile and scale.
 */
public class TilesetWriter extends AbstractMbsWriter<EditableTileset>
{
	@Override
	public Element write(Document doc, IProject project, EditableTileset t, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("tileset");
		t.writeCommon(e, ID);
		e.setAttribute("tw", String.valueOf(t.getTileWidth()));
		e.setAttribute("th", String.valueOf(t.getTileHeight()));
		e.setAttribute("across", String.valueOf(t.getFramesAcross()));
		e.setAttribute("down", String.valueOf(t.getFramesDown()));
		for(EditableTile tile : t.getTiles())
		{
			Element te = doc.createElement("tile");
			te.setAttribute("id", String.valueOf(tile.getID()));
			te.setAttribute("collision", String.valueOf(tile.getCollisionID()));
			te.setAttribute("data", tile.getData());
			te.setAttribute("autotile", String.valueOf(tile.getAutotileFormatID()));
			te.setAttribute("durations", StringUtils.join(tile.getAnimation().getDurations(), ","));
			e.appendChild(te);
		}
		return e;
	}

	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, EditableTileset t)
	{
		MbsTileset m = new MbsTileset(mbs);
		m.setId(t.getID());
		m.setName(t.getName());
		m.setTileWidth(t.getTileWidth());
		m.setTileHeight(t.getTileHeight());
		m.setAcross(t.getFramesAcross());
		m.setDown(t.getFramesDown());
		MbsList<MbsTile> tiles = m.createTiles(t.getTiles().size());
		for(EditableTile tile : t.getTiles())
		{
			MbsTile mt = tiles.getNextObject();
			mt.setId(tile.getID());
			mt.setCollisionID(tile.getCollisionID());
			mt.setData(tile.getData());
			mt.setAutotileFormat(tile.getAutotileFormatID());
			List<Integer> durations = tile.getAnimation().getDurations();
			MbsList<Integer> d = mt.createDurations(durations.size());
			durations.forEach(d::add);
		}
		return m;
	}

	/**
	 * Whether the tile keeps its frames in a strip of its own.
	 */
	static boolean hasOwnStrip(EditableTile tile)
	{
		return tile.getAnimation().getNumFrames() > 1 || tile.isAutotile();
	}

	/**
	 * The grid of the tiles' first frames at the scale; an autotile shows its full piece.
	 */
	public static BufferedImage writeTilesetImage(EditableTileset t, Game.Scale scale)
	{
		int w = Math.max(1, (int) (t.getTileWidth() * scale.value));
		int h = Math.max(1, (int) (t.getTileHeight() * scale.value));
		int across = Math.max(1, t.getFramesAcross());
		BufferedImage img = new BufferedImage(w * across, h * Math.max(1, t.getFramesDown()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		List<EditableTile> tiles = t.getTiles();
		for(int i = 0; i < tiles.size(); i++)
		{
			EditableAnimation a = tiles.get(i).getDefaultAnimation();
			Image frame = a == null ? null : a.getImage(0, scale);
			if(frame != null)
			{
				g.drawImage(frame, (i % across) * w, (i / across) * h, w, h, null);
			}
		}
		g.dispose();
		return img;
	}

	/**
	 * The tile's frames at the scale, side by side.
	 *
	 * @param extrude give each frame a one-pixel border repeating its edge, against seams
	 */
	public static BufferedImage writeTileAnimation(EditableTile tile, Game.Scale scale, boolean extrude)
	{
		EditableAnimation a = tile.getAnimation();
		int n = Math.max(1, a.getNumFrames());
		Image first = a.getImage(0, scale);
		int fw = first == null ? 1 : first.getWidth(null);
		int fh = first == null ? 1 : first.getHeight(null);
		int pad = extrude ? 1 : 0;
		BufferedImage img = new BufferedImage((fw + 2 * pad) * n, fh + 2 * pad, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			int x = i * (fw + 2 * pad) + pad;
			Image frame = a.getImage(i, scale);
			if(extrude)
			{
				g.drawImage(frame, x - 1, 0, x + fw + 1, fh + 2, 0, 0, fw, fh, null);
			}
			g.drawImage(frame, x, pad, fw, fh, null);
		}
		g.dispose();
		return img;
	}

	/**
	 * The grid at 1x with, under it, the strip of each tile with more than one frame, in tile
	 * order, as a shared tileset is packed.
	 */
	public static BufferedImage writeFullTilesetImage(EditableTileset t)
	{
		BufferedImage grid = writeTilesetImage(t, Game.Scale.X1);
		int width = grid.getWidth();
		int height = grid.getHeight();
		for(EditableTile tile : t.getTiles())
		{
			if(tile.getAnimation().getNumFrames() > 1)
			{
				width = Math.max(width, tile.getAnimation().getNumFrames() * t.getTileWidth());
				height += t.getTileHeight();
			}
		}
		BufferedImage full = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = full.createGraphics();
		g.drawImage(grid, 0, 0, null);
		int y = grid.getHeight();
		for(EditableTile tile : t.getTiles())
		{
			if(tile.getAnimation().getNumFrames() > 1)
			{
				g.drawImage(writeTileAnimation(tile, Game.Scale.X1, false), 0, y, null);
				y += t.getTileHeight();
			}
		}
		g.dispose();
		return full;
	}

	/**
	 * Writes the grid and the strips at every enabled scale, making missing scales from the
	 * default one, and deletes strips of tiles that no longer need one.
	 */
	public static void writeImages(EditableTileset t) throws IOException
	{
		Game game = t.getGame();
		t.ensureScaledImagesExist(game.projectScales.getEnabledScales());
		for(Game.Scale scale : game.projectScales.getEnabledScales())
		{
			game.getGameImageWriter().writePNG(writeTilesetImage(t, scale), "resources" + File.separator + t.getID() + scale.getSuffix());
			for(EditableTile tile : t.getTiles())
			{
				String name = "resources" + File.separator + t.getID() + "-" + tile.getID() + scale.getSuffix();
				if(hasOwnStrip(tile))
				{
					game.getGameImageWriter().writePNG(writeTileAnimation(tile, scale, false), name);
				}
				else
				{
					game.getFile(name + ".png").delete();
				}
			}
		}
	}
}
