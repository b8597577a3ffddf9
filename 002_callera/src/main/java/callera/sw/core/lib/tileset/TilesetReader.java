/*
 * Builds an EditableTileset from its "tileset" element, with one EditableTile per "tile" child.
 * Each tile's animation gets a per-scale loader in place of frames. A tile with one frame and no
 * autotile format loads from its cell of the tileset picture; any other tile loads from its own
 * strip file. The tileset picture is read once per scale, when present, and shared by all tiles
 * through a map built in read; cells are cut using the grid and tile size read from the element.
 */
package callera.sw.core.lib.tileset;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.IProject;
import callera.core.lib.io.AbstractReader;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceBuckets;

/**
 * Reads a "tileset" element as TilesetWriter writes it. A tile's frames are read when first
 * asked for: a plain tile of one frame from its cell of the tileset picture as it was read, any
 * other from its own strip.
 */
public class TilesetReader extends AbstractReader<EditableTileset>
{
	private static final Logger log = Logger.getLogger(TilesetReader.class);

	@Override
	public EditableTileset read(IProject project, int ID, String name, Element e)
	{
		Game game = (Game) project;
		// Tile size defaults to 32 by 32 when the attributes are missing.
		EditableTileset t = new EditableTileset(game, ID, name, XmlHelper.readInt(e, "tw", 32), XmlHelper.readInt(e, "th", 32));
		t.readCommon(e);
		// The grid defaults to 0 by 0 when the attributes are missing.
		t.setFramesAcross(XmlHelper.readInt(e, "across", 0));
		t.setFramesDown(XmlHelper.readInt(e, "down", 0));
		// sheets caches the tileset picture per scale for every tile's loader; computeIfAbsent
		// stores nothing when the read returns null, so a missing picture is looked up again on
		// the next request.
		Map<Game.Scale, BufferedImage> sheets = new EnumMap<>(Game.Scale.class);
		// These copies fix the grid used to find cells, so later changes to the tileset's size do
		// not move where frames are read from.
		int sheetAcross = t.getFramesAcross();
		int sheetW = t.getTileWidth();
		int sheetH = t.getTileHeight();

		// index counts only "tile" children, which gives each tile its place in the grid, row by
		// row.
		int index = 0;
		for(Element te : XmlHelper.children(e))
		{
			if(!te.getTagName().equals("tile"))
			{
				continue;
			}
			int tileID = XmlHelper.readInt(te, "id");
			EditableAnimation a = new EditableAnimation(t, tileID);
			EditableTile tile = new EditableTile(t, tileID, a);
			tile.setCollisionID(XmlHelper.readInt(te, "collision", -1));
			tile.setData(XmlHelper.readString(te, "data"));
			tile.setAutotileFormatID(XmlHelper.readInt(te, "autotile", -1));

			List<Integer> durations = new ArrayList<>();
			for(int d : XmlHelper.readIntArray(te, "durations"))
			{
				durations.add(d);
			}
			// A tile without durations still gets one frame with the default duration, so it reads
			// from its grid cell.
			if(durations.isEmpty())
			{
				durations.add(Frame.DEFAULT_DURATION);
			}
			int cell = index++;
			// A tile with several durations or with an autotile format keeps its frames in a strip
			// of its own.
			boolean ownStrip = durations.size() > 1 || tile.getAutotileFormatID() != -1;
			a.setSource(durations, t.getTileWidth(), t.getTileHeight(), scale -> ownStrip
				? loadStrip(game, t, tileID, durations.size(), scale)
				: loadCell(game, t, sheets, cell, scale, sheetAcross, sheetW, sheetH));
			t.addTile(tile);
		}
		return t;
	}

	private static List<Frame> loadCell(Game game, EditableTileset t, Map<Game.Scale, BufferedImage> sheets, int cell, Game.Scale scale, int sheetAcross, int tileW, int tileH)
	{
		List<Frame> frames = new ArrayList<>();
		BufferedImage sheet = sheets.computeIfAbsent(scale, s -> read(game.getFile("resources", t.getID() + s.getSuffix() + ".png")));
		int across = Math.max(1, sheetAcross);
		// Cell size is the tile size times the scale value, truncated: across 8, cell 10 and
		// 32-pixel tiles at value 1 give x 64 and y 32.
		int w = (int) (tileW * scale.value);
		int h = (int) (tileH * scale.value);
		int x = (cell % across) * w;
		int y = (cell / across) * h;
		// A missing picture, a zero cell size or a cell outside the picture gives no frames rather
		// than an exception from getSubimage.
		if(sheet != null && w > 0 && h > 0 && x + w <= sheet.getWidth() && y + h <= sheet.getHeight())
		{
			// getSubimage shares the sheet's pixels, so the cell is copied to keep the frame apart
			// from the cached sheet.
			frames.add(new Frame(ImageUtil.copyBufferedImage(sheet.getSubimage(x, y, w, h))));
		}
		return frames;
	}

	private static List<Frame> loadStrip(Game game, EditableTileset t, int tileID, int numFrames, Game.Scale scale)
	{
		List<Frame> frames = new ArrayList<>();
		BufferedImage strip = read(game.getFile("resources", t.getID() + "-" + tileID + scale.getSuffix() + ".png"));
		if(strip != null)
		{
			// The strip is read as one row of numFrames cells, one per duration.
			for(BufferedImage img : ImageUtil.readSpriteSheet(strip, numFrames, 1, numFrames))
			{
				frames.add(new Frame(img));
			}
		}
		return frames;
	}

	private static BufferedImage read(File f)
	{
		// A missing file returns null without logging; only a failed read is logged.
		if(!f.exists())
		{
			return null;
		}
		try
		{
			return ImageUtil.readRasterImage(f);
		}
		catch(IOException ex)
		{
			log.error("Could not read " + f, ex);
			return null;
		}
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
	}
}
