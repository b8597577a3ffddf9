/*
 * Saves a background in three forms. XML attributes hold what BackgroundReader reads back, an MBS
 * record holds its fields and frame durations, and PNG files hold each frame at each enabled
 * scale. Attribute names must match those the reader looks up. File names follow the same
 * ID-dash-index-suffix pattern the reader loads from. Stale files of a shrunken animation are
 * deleted.
 */
package callera.sw.core.lib.background;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.io.IOHelper;
import callera.engine.mbs.res.MbsBackground;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes a background as a "background" element, and its frames as one picture per frame and
 * scale.
 */
public class BackgroundWriter extends AbstractMbsWriter<EditableBackground>
{
	@Override
	public Element write(Document doc, IProject project, EditableBackground b, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("background");
		b.writeCommon(e, ID);
		EditableAnimation a = b.getAnimation();
		e.setAttribute("width", String.valueOf(b.getWidth()));
		e.setAttribute("height", String.valueOf(b.getHeight()));
		e.setAttribute("fw", String.valueOf(a.getFrameWidth()));
		e.setAttribute("fh", String.valueOf(a.getFrameHeight()));
		// The reader takes numframes as the frame count and durations as per-frame values, filling
		// any missing duration with a default.
		e.setAttribute("numframes", String.valueOf(a.getNumFrames()));
		// Durations are joined with commas, so [100, 200] becomes "100,200".
		e.setAttribute("durations", StringUtils.join(a.getDurations(), ","));
		e.setAttribute("xVelocity", String.valueOf(b.getXVelocity()));
		e.setAttribute("yVelocity", String.valueOf(b.getYVelocity()));
		e.setAttribute("xParallax", String.valueOf(b.getXParallaxFactor()));
		e.setAttribute("yParallax", String.valueOf(b.getYParallaxFactor()));
		e.setAttribute("repeats", String.valueOf(b.isRepeats()));
		e.setAttribute("resized", String.valueOf(b.isResized()));
		return e;
	}

	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, EditableBackground b)
	{
		MbsBackground m = new MbsBackground(mbs);
		m.setId(b.getID());
		m.setName(b.getName());
		m.setWidth(b.getWidth());
		m.setHeight(b.getHeight());
		// The MBS record takes floats, so the velocities and parallax factors are narrowed here.
		m.setXVelocity((float) b.getXVelocity());
		m.setYVelocity((float) b.getYVelocity());
		m.setXParallax((float) b.getXParallaxFactor());
		m.setYParallax((float) b.getYParallaxFactor());
		m.setRepeats(b.isRepeats());
		m.setResized(b.isResized());
		List<Integer> durations = b.getAnimation().getDurations();
		// The list is created with its final size, then the durations are added to it in order.
		MbsList<Integer> d = m.createDurations(durations.size());
		durations.forEach(d::add);
		return m;
	}

	/**
	 * Writes every frame at every enabled scale, making missing scales from the default one, and
	 * deletes the pictures of frames beyond the last.
	 */
	public static void writeImages(EditableBackground b) throws IOException
	{
		Game game = b.getGame();
		EditableAnimation a = b.getAnimation();
		// This runs before any file is written, so each enabled scale has pictures for getImage to
		// return.
		b.ensureScaledImagesExist(game.projectScales.getEnabledScales());
		for(Game.Scale scale : game.projectScales.getEnabledScales())
		{
			for(int i = 0; i < a.getNumFrames(); i++)
			{
				// The path has no extension; the PNG writer is given the same ID-index-suffix name
				// the reader later looks for with ".png".
				game.getGameImageWriter().writePNG(a.getImage(i, scale), "resources" + File.separator + b.getID() + "-" + i + scale.getSuffix());
			}
			// Cleanup starts at the first index past the last frame and deletes files until one is
			// not found. Going from 5 frames to 3 removes indices 3 and 4 and stops at 5. A gap in
			// the numbering ends the cleanup there.
			int stale = a.getNumFrames();
			while(game.getFile("resources", b.getID() + "-" + stale + scale.getSuffix() + ".png").delete())
			{
				stale++;
			}
		}
	}
}
