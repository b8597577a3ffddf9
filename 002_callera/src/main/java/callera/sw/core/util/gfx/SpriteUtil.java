package callera.sw.core.util.gfx;

import java.awt.Image;
import java.awt.image.BufferedImage;

import callera.app.ToolsetConfig;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.game.Game;

/**
 * Scales the pictures of sprites, backgrounds, tiles and fonts between the game's asset scales.
 */
public final class SpriteUtil
{
	private SpriteUtil() {}

	/**
	 * Rescales with the resize method of the toolset settings.
	 *
	 * @see #rescaleImage(Image, Game.Scale, Game.Scale, int)
	 */
	public static BufferedImage rescaleImage(Image img, Game.Scale toScale, Game.Scale fromScale)
	{
		return rescaleImage(img, toScale, fromScale, ToolsetConfig.RESIZE_METHOD.get());
	}

	/**
	 * A picture drawn at fromScale, resized for toScale; each side is truncated, so 33 pixels at
	 * 1x give 49 at 1.5x. The same scale gives the picture itself.
	 *
	 * @param resizeMethod 0 nearest neighbour, 1 bilinear, higher values smoother methods
	 */
	public static BufferedImage rescaleImage(Image img, Game.Scale toScale, Game.Scale fromScale, int resizeMethod)
	{
		BufferedImage src = ImageUtil.getBufferedImage(img);
		if(toScale == fromScale)
		{
			return src;
		}
		int w = Math.max(1, (int) (src.getWidth() / fromScale.value * toScale.value));
		int h = Math.max(1, (int) (src.getHeight() / fromScale.value * toScale.value));
		return ImageUtil.scale(src, w, h, resizeMethod);
	}
}
