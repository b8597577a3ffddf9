package callera.sw.core.lib.scene.background;

import java.awt.Color;

/**
 * A vertical gradient from the first colour at the top to the second at the bottom.
 */
public final class GradientBackground implements Background
{
	private final Color color1;
	private final Color color2;

	public GradientBackground(Color color1, Color color2)
	{
		this.color1 = color1;
		this.color2 = color2;
	}

	public Color getColor1()
	{
		return color1;
	}

	public Color getColor2()
	{
		return color2;
	}

	public int getR1()
	{
		return color1.getRed();
	}

	public int getG1()
	{
		return color1.getGreen();
	}

	public int getB1()
	{
		return color1.getBlue();
	}

	public int getR2()
	{
		return color2.getRed();
	}

	public int getG2()
	{
		return color2.getGreen();
	}

	public int getB2()
	{
		return color2.getBlue();
	}
}
