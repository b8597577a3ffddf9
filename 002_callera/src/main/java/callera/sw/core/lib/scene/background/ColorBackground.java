package callera.sw.core.lib.scene.background;

import java.awt.Color;

/**
 * A scene filled with one colour. An empty one stands for "no background colour".
 */
public final class ColorBackground implements Background
{
	private final Color color;
	private final boolean empty;

	public ColorBackground(Color color, boolean empty)
	{
		this.color = color;
		this.empty = empty;
	}

	public int getRed()
	{
		return color.getRed();
	}

	public int getGreen()
	{
		return color.getGreen();
	}

	public int getBlue()
	{
		return color.getBlue();
	}

	public boolean isEmpty()
	{
		return empty;
	}

	public Color toColor()
	{
		return color;
	}
}
