/*
 * Builds an EditableSprite from its "sprite" element. read takes the sprite's own attributes and
 * passes each "anim" child to readAnimation. readAnimation sets the animation's properties and
 * shapes, and gives it a per-scale loader in place of frames. That loader, loadSheet, cuts the
 * animation's sheet file into frames using the grid and the frame count stored in the element.
 */
package callera.sw.core.lib.sprite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * Reads a "sprite" element as SpriteWriter writes it. The frames are read from the sheets in
 * resources/ when they are first asked for.
 */
public class SpriteReader extends AbstractReader<EditableSprite>
{
	private static final Logger log = Logger.getLogger(SpriteReader.class);

	@Override
	public EditableSprite read(IProject project, int ID, String name, Element e)
	{
		// The cast throws ClassCastException for any project that is not a Game, and the Game is
		// needed to find the sheet files.
		Game game = (Game) project;
		EditableSprite s = new EditableSprite(game, ID, name);
		s.readCommon(e);
		// A missing "default" attribute makes animation 0 the default.
		s.setDefaultAnimation(XmlHelper.readInt(e, "default", 0));
		for(Element a : XmlHelper.children(e))
		{
			// Children with any other tag name are ignored.
			if(a.getTagName().equals("anim"))
			{
				s.addAnimation(readAnimation(game, s, a));
			}
		}
		return s;
	}

	private static EditableAnimation readAnimation(Game game, EditableSprite s, Element e)
	{
		// The sprite's ID becomes the animation's parent ID, which loadSheet uses to name the
		// sheet file.
		EditableAnimation a = new EditableAnimation(game, s.getID(), XmlHelper.readInt(e, "id"), XmlHelper.readString(e, "name"));
		// Looping defaults to true when the attribute is absent.
		a.setLooping(XmlHelper.readBool(e, "loop", true));
		a.setSync(XmlHelper.readBool(e, "sync"));
		a.setOriginX(XmlHelper.readInt(e, "originx", 0));
		a.setOriginY(XmlHelper.readInt(e, "originy", 0));
		for(Element shape : XmlHelper.children(e))
		{
			// fromXML is tried on every child, and the pattern match skips a null result, so only
			// elements it recognises become shapes.
			if(ShapeEntry.fromXML(shape) instanceof ShapeEntry entry)
			{
				a.getShapes().add(entry);
			}
		}

		// across and down give the sheet's grid, and they default to 1 so a missing attribute
		// reads as a single cell.
		int across = XmlHelper.readInt(e, "across", 1);
		int down = XmlHelper.readInt(e, "down", 1);
		List<Integer> durations = new ArrayList<>();
		for(int d : XmlHelper.readIntArray(e, "durations"))
		{
			durations.add(d);
		}
		// width and height are the whole sheet at 1x, as SpriteWriter stores them.
		int width = XmlHelper.readInt(e, "width", 0);
		int height = XmlHelper.readInt(e, "height", 0);
		// Frame size is the sheet size divided by the grid, and a zero grid count gives 0 instead
		// of dividing by zero; for example, width 96 with across 3 gives frames 32 wide.
		a.setSource(durations, across == 0 ? 0 : width / across, down == 0 ? 0 : height / down,
			scale -> loadSheet(game, a, across, down, durations.size(), scale));
		return a;
	}

	private static List<Frame> loadSheet(Game game, EditableAnimation a, int across, int down, int numFrames, Game.Scale scale)
	{
		List<Frame> frames = new ArrayList<>();
		File f = game.getFile("resources", a.getParentID() + "-" + a.getID() + scale.getSuffix() + ".png");
		// An animation with no durations, or with no sheet at this scale, gets an empty frame list
		// rather than an error.
		if(numFrames == 0 || !f.exists())
		{
			return frames;
		}
		try
		{
			BufferedImage sheet = ImageUtil.readRasterImage(f);
			for(BufferedImage img : ImageUtil.readSpriteSheet(sheet, across, down, numFrames))
			{
				frames.add(new Frame(img));
			}
		}
		catch(IOException ex)
		{
			// A sheet that cannot be read is logged, and the list as it stands is returned, so one
			// bad file does not stop the project loading.
			log.error("Could not read " + f, ex);
		}
		return frames;
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		// The sprite's "id" attribute is rewritten through the resource ID bucket.
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
	}
}
