package callera.sw.core.lib.animation;

import java.awt.Image;

import callera.core.util.gfx.ImageUtil;

/**
 * One picture of an animation and how long it shows, in milliseconds.
 */
public class Frame
{
	/**
	 * The duration of a frame made without one.
	 */
	public static final int DEFAULT_DURATION = 100;

	private Image image;
	private int duration;

	public Frame(Image image)
	{
		this(image, DEFAULT_DURATION);
	}

	public Frame(Image image, int duration)
	{
		this.image = image;
		this.duration = duration;
	}

	public Image getImage()
	{
		return image;
	}

	public void setImage(Image image)
	{
		this.image = image;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public int getWidth()
	{
		return image == null ? 0 : image.getWidth(null);
	}

	public int getHeight()
	{
		return image == null ? 0 : image.getHeight(null);
	}

	/**
	 * A frame of its own with a copy of the picture and the same duration.
	 */
	public Frame copy()
	{
		return new Frame(image == null ? null : ImageUtil.copyBufferedImage(ImageUtil.getBufferedImage(image)), duration);
	}
}
