package callera.app.lnf;

import java.awt.GradientPaint;

/**
 * A background that paints as a two-colour gradient. The start colour lies at the first
 * coordinate.
 */
public interface IGradient
{
	GradientPaint createVerticalGradient(int y1, int y2);

	GradientPaint createHorizontalGradient(int x1, int x2);
}
