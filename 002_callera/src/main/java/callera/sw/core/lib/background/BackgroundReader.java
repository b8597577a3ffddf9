/*
 * Builds an EditableBackground from its XML element, reading size, velocity, parallax and flags
 * with defaults for missing attributes. Frame pictures are not read here. The animation gets a
 * duration per frame, a frame size, and a loader that reads the numbered PNG files of a requested
 * scale. The loader gives no frames at all if any file of that scale is missing or unreadable.
 * remapIds renumbers only the element's id attribute.
 */
package callera.sw.core.lib.background;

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
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceBuckets;

/**
 * Reads a "background" element as BackgroundWriter writes it; the frames are read from
 * resources/ when first asked for.
 */
public class BackgroundReader extends AbstractReader<EditableBackground>
{
	private static final Logger log = Logger.getLogger(BackgroundReader.class);

	@Override
	public EditableBackground read(IProject project, int ID, String name, Element e)
	{
		Game game = (Game) project;
		EditableBackground b = new EditableBackground(game, ID, name);
		b.readCommon(e);
		b.setWidth(XmlHelper.readInt(e, "width", 0));
		b.setHeight(XmlHelper.readInt(e, "height", 0));
		b.setXVelocity(XmlHelper.readFloat(e, "xVelocity", 0f));
		b.setYVelocity(XmlHelper.readFloat(e, "yVelocity", 0f));
		// Missing parallax factors default to 1 and missing velocities to 0.
		b.setXParallaxFactor(XmlHelper.readFloat(e, "xParallax", 1f));
		b.setYParallaxFactor(XmlHelper.readFloat(e, "yParallax", 1f));
		b.setRepeats(XmlHelper.readBool(e, "repeats"));
		b.setResized(XmlHelper.readBool(e, "resized"));

		List<Integer> durations = new ArrayList<>();
		int[] read = XmlHelper.readIntArray(e, "durations");
		// numframes decides the frame count, and without it the length of the durations list does.
		// With numframes 4 and durations "100,200", frames 2 and 3 get Frame.DEFAULT_DURATION.
		int numFrames = XmlHelper.readInt(e, "numframes", read.length);
		for(int i = 0; i < numFrames; i++)
		{
			durations.add(i < read.length ? read[i] : Frame.DEFAULT_DURATION);
		}
		// The frame width and height default to the background's own size, which is why width and
		// height are set before this call.
		b.getAnimation().setSource(durations, XmlHelper.readInt(e, "fw", b.getWidth()), XmlHelper.readInt(e, "fh", b.getHeight()),
			scale -> loadFrames(game, b, numFrames, scale));
		return b;
	}

	private static List<Frame> loadFrames(Game game, EditableBackground b, int numFrames, Game.Scale scale)
	{
		List<Frame> frames = new ArrayList<>();
		for(int i = 0; i < numFrames; i++)
		{
			// Files are named by ID, a dash and the frame index, then the scale suffix: background
			// 7, frame 0 reads "7-0" plus suffix plus ".png" from resources. BackgroundWriter
			// writes the same names.
			File f = game.getFile("resources", b.getID() + "-" + i + scale.getSuffix() + ".png");
			// One missing frame empties the whole scale rather than leaving it partly filled, so
			// frame indices cannot shift.
			if(!f.exists())
			{
				return new ArrayList<>();
			}
			try
			{
				frames.add(new Frame(ImageUtil.readRasterImage(f)));
			}
			catch(IOException ex)
			{
				// A read failure is logged and also gives no frames for the scale.
				log.error("Could not read " + f, ex);
				return new ArrayList<>();
			}
		}
		return frames;
	}

	@Override
	public void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		// The id attribute is renumbered through the resource ID bucket of the map.
		IOHelper.remapAttr(e, "id", idMap, SWResourceBuckets.RESOURCE_IDS);
	}
}
