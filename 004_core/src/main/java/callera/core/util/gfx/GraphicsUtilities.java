package callera.core.util.gfx;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

/**
 * Images in the screen's own pixel format, which draw fastest, and smooth thumbnails.
 */
public final class GraphicsUtilities
{
	private GraphicsUtilities()
	{
	}

	private static BufferedImage create(int width, int height, int transparency)
	{
		if(GraphicsEnvironment.isHeadless())
		{
			return new BufferedImage(width, height, transparency == Transparency.OPAQUE ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		}
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		return gc.createCompatibleImage(width, height, transparency);
	}

	/**
	 * An image whose pixels may be partly transparent.
	 */
	public static BufferedImage createCompatibleTranslucentImage(int width, int height)
	{
		return create(width, height, Transparency.TRANSLUCENT);
	}

	/**
	 * An image whose pixels are either opaque or fully transparent.
	 */
	public static BufferedImage createCompatibleTransparentImage(int width, int height)
	{
		return create(width, height, Transparency.BITMASK);
	}

	/**
	 * The image in the screen's format; the image itself when it already is.
	 */
	public static BufferedImage toCompatibleImage(BufferedImage image)
	{
		if(!GraphicsEnvironment.isHeadless()
			&& image.getColorModel().equals(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getColorModel(image.getTransparency())))
		{
			return image;
		}
		BufferedImage compatible = create(image.getWidth(), image.getHeight(), image.getTransparency());
		Graphics2D g = compatible.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return compatible;
	}

	/**
	 * The image scaled to the size. When shrinking, the size is halved step by step, which keeps
	 * the result smooth.
	 */
	public static BufferedImage createThumbnail(BufferedImage image, int newWidth, int newHeight)
	{
		if(newWidth <= 0 || newHeight <= 0)
		{
			throw new IllegalArgumentException("Thumbnail size must be positive: " + newWidth + "x" + newHeight);
		}
		BufferedImage thumb = image;
		int w = image.getWidth();
		int h = image.getHeight();
		do
		{
			w = w / 2 >= newWidth ? w / 2 : newWidth;
			h = h / 2 >= newHeight ? h / 2 : newHeight;
			BufferedImage temp = create(w, h, image.getTransparency());
			Graphics2D g = temp.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(thumb, 0, 0, w, h, null);
			g.dispose();
			thumb = temp;
		}
		while(w != newWidth || h != newHeight);
		return thumb;
	}
}
