package callera.sw.app.editors.animation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.game.Game;
import callera.sw.core.util.gfx.SpriteUtil;

/**
 * Reads the images of files dropped on an editor, at the game's default scale.
 */
public final class ImageDropHelper
{
	private static final Logger log = Logger.getLogger(ImageDropHelper.class);

	private ImageDropHelper() {}

	public record ImageDrop(BufferedImage img, File file) {}

	/**
	 * Files that are no images are left out. A file whose name ends in a scale's suffix (such as
	 * hero@2x.png) is taken as drawn at that scale and rescaled to the default one; any other as
	 * drawn at the default scale.
	 */
	public static List<ImageDrop> getImagesFromFileDrops(Game.Scale defaultScale, File... files)
	{
		List<ImageDrop> drops = new ArrayList<>();
		for(File file : files)
		{
			BufferedImage img;
			try
			{
				img = ImageUtil.readRasterImage(file);
			}
			catch(IOException e)
			{
				log.warn("Dropped file is no image: " + file, e);
				continue;
			}
			if(img == null)
			{
				continue;
			}

			Game.Scale drawnAt = scaleOf(file, defaultScale);
			if(drawnAt != defaultScale)
			{
				img = SpriteUtil.rescaleImage(img, defaultScale, drawnAt);
			}
			drops.add(new ImageDrop(img, file));
		}
		return drops;
	}

	private static Game.Scale scaleOf(File file, Game.Scale defaultScale)
	{
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String base = dot == -1 ? name : name.substring(0, dot);
		for(Game.Scale scale : Game.Scale.values())
		{
			if(scale != Game.Scale.X1 && base.endsWith(scale.getSuffix()))
			{
				return scale;
			}
		}
		return defaultScale;
	}
}
