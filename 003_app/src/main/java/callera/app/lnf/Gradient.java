package callera.app.lnf;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * A gradient usable wherever a background colour is expected; as a plain colour it is its start
 * colour.
 */
@SuppressWarnings("serial")
public class Gradient extends Color implements IGradient
{
	private final Color start;
	private final Color end;

	public Gradient(Color start, Color end)
	{
		super(start.getRGB(), true);
		this.start = start;
		this.end = end;
	}

	public Gradient(int startRgb, int endRgb)
	{
		this(new Color(startRgb), new Color(endRgb));
	}

	@Override
	public int getRGB()
	{
		return start.getRGB();
	}

	@Override
	public GradientPaint createVerticalGradient(int y1, int y2)
	{
		return new GradientPaint(0, y1, start, 0, y2, end);
	}

	@Override
	public GradientPaint createHorizontalGradient(int x1, int x2)
	{
		return new GradientPaint(x1, 0, start, x2, 0, end);
	}
}
