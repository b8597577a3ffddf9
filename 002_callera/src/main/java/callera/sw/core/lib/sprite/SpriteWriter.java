/*
 * Turns an EditableSprite into its XML element and its Mbs object, and writes the animation sheets
 * that SpriteReader later cuts back into frames. The grid of each sheet comes from across and
 * down, and write stores it with the sheet size so the reader can recover the frame size. The
 * static image methods build sheets from frames at a given scale. writeImages first makes sure
 * every enabled scale has frames, then deletes sheet files of animations that are gone, then
 * writes one sheet per animation and scale.
 */
package callera.sw.core.lib.sprite;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.io.IOHelper;
import callera.core.util.gfx.ImageUtil;
import callera.engine.mbs.res.MbsAnimation;
import callera.engine.mbs.res.MbsShape;
import callera.engine.mbs.res.MbsSprite;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.animation.Frame;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import callera.sw.core.lib.shapes.ShapeEntry;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes a sprite as a "sprite" element with an "anim" child per animation, and its frames as one
 * sheet per animation and scale. A sheet lays the frames out in a near-square grid of across by
 * down cells, as ImageUtil.generateSpriteSheet does; "width" and "height" give its size at 1x.
 */
public class SpriteWriter extends AbstractMbsWriter<EditableSprite>
{
	@Override
	public Element write(Document doc, IProject project, EditableSprite s, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("sprite");
		s.writeCommon(e, ID);
		e.setAttribute("default", String.valueOf(s.getDefaultAnimation()));
		for(EditableAnimation a : s.getAnimations())
		{
			Element anim = doc.createElement("anim");
			int n = a.getNumFrames();
			// For 5 frames, across gives 3 and down gives 2, so the sheet is a 3 by 2 grid with
			// one empty cell.
			int across = across(n);
			int down = down(n);
			anim.setAttribute("id", String.valueOf(a.getID()));
			anim.setAttribute("name", a.getName());
			anim.setAttribute("loop", String.valueOf(a.isLooping()));
			anim.setAttribute("sync", String.valueOf(a.isSynced()));
			anim.setAttribute("originx", String.valueOf(a.getOriginPoint().x));
			anim.setAttribute("originy", String.valueOf(a.getOriginPoint().y));
			anim.setAttribute("across", String.valueOf(across));
			anim.setAttribute("down", String.valueOf(down));
			// Sheet size at 1x: with 32-pixel frames and across 3, width is 96, which SpriteReader
			// divides by across again to get 32.
			anim.setAttribute("width", String.valueOf(a.getFrameWidth() * across));
			anim.setAttribute("height", String.valueOf(a.getFrameHeight() * down));
			// The number of durations is what SpriteReader takes as the frame count when cutting
			// the sheet.
			anim.setAttribute("durations", StringUtils.join(a.getDurations(), ","));
			for(ShapeEntry shape : a.getShapes())
			{
				anim.appendChild(shape.toXML(doc));
			}
			e.appendChild(anim);
		}
		return e;
	}

	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, EditableSprite s)
	{
		MbsSprite m = new MbsSprite(mbs);
		m.setId(s.getID());
		m.setName(s.getName());
		m.setDefaultAnimation(s.getDefaultAnimation());
		MbsList<MbsAnimation> anims = m.createAnimations(s.getAnimations().size());
		for(EditableAnimation a : s.getAnimations())
		{
			MbsAnimation ma = anims.getNextObject();
			ma.setId(a.getID());
			ma.setName(a.getName());
			List<Integer> durations = a.getDurations();
			MbsList<Integer> d = ma.createDurations(durations.size());
			durations.forEach(d::add);
			// Here the grid is sized from the number of durations, not from getNumFrames.
			ma.setAcross(across(durations.size()));
			ma.setDown(down(durations.size()));
			ma.setOriginX(a.getOriginPoint().x);
			ma.setOriginY(a.getOriginPoint().y);
			ma.setLooping(a.isLooping());
			ma.setSync(a.isSynced());
			MbsList<MbsShape> shapes = ma.createShapes(a.getShapes().size());
			for(ShapeEntry shape : a.getShapes())
			{
				shape.toMbs(shapes.getNextObject());
			}
		}
		return m;
	}

	/**
	 * Columns of the near-square grid are the ceiling of the square root, at least 1, so 0 or 1
	 * frames give 1 and 10 frames give 4.
	 */
	static int across(int numFrames)
	{
		return Math.max(1, (int) Math.ceil(Math.sqrt(numFrames)));
	}

	/**
	 * Rows are numFrames over across, rounded up: 10 frames give ceil(10 / 4) = 3, and 0 frames
	 * give 1 row.
	 */
	static int down(int numFrames)
	{
		return numFrames == 0 ? 1 : (int) Math.ceil((float) numFrames / across(numFrames));
	}

	/**
	 * The sheet of an animation's frames at the scale.
	 */
	public static BufferedImage getSpriteSheetForAnim(EditableAnimation a, Game.Scale scale)
	{
		List<BufferedImage> images = new ArrayList<>();
		for(int i = 0; i < a.getNumFrames(); i++)
		{
			// Each frame is fetched at the requested scale and converted to a BufferedImage so
			// generateSpriteSheet can lay it into the grid.
			Frame f = a.getFrame(i, scale);
			images.add(ImageUtil.getBufferedImage(f.getImage()));
		}
		return ImageUtil.generateSpriteSheet(images.toArray(new BufferedImage[0]));
	}

	/**
	 * The sheets of all animations at 1x, one under the other in the order of the animations, as a
	 * shared sprite is packed.
	 */
	public static BufferedImage writeFullSpriteSheet(EditableSprite s)
	{
		List<BufferedImage> sheets = new ArrayList<>();
		// width starts at 1 and height is raised to 1 below, because a BufferedImage cannot have a
		// zero size; a sprite without animations yields a 1 by 1 transparent image.
		int width = 1;
		int height = 0;
		for(EditableAnimation a : s.getAnimations())
		{
			BufferedImage sheet = getSpriteSheetForAnim(a, Game.Scale.X1);
			sheets.add(sheet);
			width = Math.max(width, sheet.getWidth());
			height += sheet.getHeight();
		}
		BufferedImage full = new BufferedImage(width, Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = full.createGraphics();
		int y = 0;
		for(BufferedImage sheet : sheets)
		{
			// Sheets are stacked top to bottom at x 0 in animation order, each starting where the
			// previous one ended.
			g.drawImage(sheet, 0, y, null);
			y += sheet.getHeight();
		}
		g.dispose();
		return full;
	}

	/**
	 * Writes the sheet of every animation at every enabled scale, making missing scales from the
	 * default one, and deletes the sheets of animations the sprite no longer has.
	 */
	public static void writeImages(EditableSprite s) throws IOException
	{
		Game game = s.getGame();
		// Scaled frames are made before anything is written, so every enabled scale has frames to
		// put in a sheet.
		s.ensureScaledImagesExist(game.projectScales.getEnabledScales());
		File folder = game.getFile("resources");
		// listFiles returns null on an I/O error, which the loop below treats as no files.
		folder.mkdirs();
		File[] old = folder.listFiles((dir, name) -> name.startsWith(s.getID() + "-") && name.endsWith(".png"));
		for(File f : old == null ? new File[0] : old)
		{
			// The animation ID is the name after the sprite ID and dash, cut before any "@" and
			// then before the first "."; for 7-3.png that gives 3.
			String animID = StringUtils.substringBefore(StringUtils.substringBefore(f.getName().substring((s.getID() + "-").length()), "@"), ".");
			// A file is deleted when its ID part is not numeric or names no current animation; the
			// "-" in the prefix keeps sprite 7 from matching files of sprite 70.
			if(!StringUtils.isNumeric(animID) || s.getAnimation(Integer.parseInt(animID)) == null)
			{
				f.delete();
			}
		}
		for(EditableAnimation a : s.getAnimations())
		{
			// Animations without frames are skipped, so no sheet is written for them.
			if(a.getNumFrames() == 0)
			{
				continue;
			}
			for(Game.Scale scale : game.projectScales.getEnabledScales())
			{
				// The name stem is resources/<sprite ID>-<animation ID> plus the scale suffix, the
				// same stem SpriteReader.loadSheet reads.
				game.getGameImageWriter().writePNG(getSpriteSheetForAnim(a, scale), "resources" + File.separator + s.getID() + "-" + a.getID() + scale.getSuffix());
			}
		}
	}
}
