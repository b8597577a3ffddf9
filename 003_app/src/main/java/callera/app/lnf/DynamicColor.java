package callera.app.lnf;

import java.awt.Color;

/**
 * A colour whose value can change after it was handed out, so components holding it follow a
 * theme change at their next paint.
 */
@SuppressWarnings("serial")
public class DynamicColor extends Color
{
	private volatile int rgb;

	public DynamicColor(int argb)
	{
		super(argb, true);
		rgb = argb;
	}

	public void setTo(Color color)
	{
		rgb = color.getRGB();
	}

	@Override
	public int getRGB()
	{
		return rgb;
	}

	@Override
	public int hashCode()
	{
		return rgb;
	}
}
