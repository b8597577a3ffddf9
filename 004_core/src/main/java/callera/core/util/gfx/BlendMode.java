package callera.core.util.gfx;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * How a layer's pixels are combined with those under it, as the game engine (OpenFL) names
 * them; the key is the name written in scene files.
 */
public enum BlendMode
{
	Normal("normal"),
	Add("add"),
	Darken("darken"),
	Difference("difference"),
	Hardlight("hardlight"),
	Invert("invert"),
	Lighten("lighten"),
	Multiply("multiply"),
	Overlay("overlay"),
	Screen("screen"),
	Subtract("subtract");

	private final String key;

	BlendMode(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	/**
	 * A composite that draws with this mode at the given opacity (0 to 1): Normal is plain
	 * source-over; the others blend each colour channel of the source with the one below.
	 */
	public Composite getComposite(float alpha)
	{
		if(this == Normal)
		{
			return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		}

		return new Composite()
		{
			@Override
			public CompositeContext createContext(ColorModel srcModel, ColorModel dstModel, RenderingHints hints)
			{
				return new CompositeContext()
				{
					@Override
					public void compose(Raster src, Raster dstIn, WritableRaster dstOut)
					{
						int w = Math.min(src.getWidth(), dstIn.getWidth());
						int h = Math.min(src.getHeight(), dstIn.getHeight());
						Object sp = null, dp = null, out = null;

						for(int y = 0; y < h; y++)
						{
							for(int x = 0; x < w; x++)
							{
								sp = src.getDataElements(src.getMinX() + x, src.getMinY() + y, sp);
								dp = dstIn.getDataElements(dstIn.getMinX() + x, dstIn.getMinY() + y, dp);
								int s = srcModel.getRGB(sp);
								int d = dstModel.getRGB(dp);
								out = dstModel.getDataElements(blend(s, d, alpha), out);
								dstOut.setDataElements(dstOut.getMinX() + x, dstOut.getMinY() + y, out);
							}
						}
					}

					@Override
					public void dispose()
					{
					}
				};
			}
		};
	}

	/**
	 * One ARGB pixel drawn over another: the channels blended by this mode, then mixed with the
	 * pixel below by the source's alpha times the opacity.
	 */
	int blend(int s, int d, float alpha)
	{
		float a = ((s >>> 24) / 255f) * alpha;
		int da = d >>> 24;
		int result = (Math.round(255 * a + da * (1 - a))) << 24;

		for(int shift = 16; shift >= 0; shift -= 8)
		{
			int sc = (s >> shift) & 0xFF;
			int dc = (d >> shift) & 0xFF;
			int c = channel(sc, dc);
			result |= Math.round(dc + (c - dc) * a) << shift;
		}

		return result;
	}

	private int channel(int s, int d)
	{
		return switch(this)
		{
			case Add -> Math.min(255, s + d);
			case Darken -> Math.min(s, d);
			case Difference -> Math.abs(s - d);
			case Hardlight -> s < 128 ? 2 * s * d / 255 : 255 - 2 * (255 - s) * (255 - d) / 255;
			case Invert -> 255 - d;
			case Lighten -> Math.max(s, d);
			case Multiply -> s * d / 255;
			case Overlay -> d < 128 ? 2 * s * d / 255 : 255 - 2 * (255 - s) * (255 - d) / 255;
			case Screen -> 255 - (255 - s) * (255 - d) / 255;
			case Subtract -> Math.max(0, d - s);
			default -> s;
		};
	}
}
