/*
 * Paints five stars side by side, each in a SIZE-pixel square, and fills as many as getShownStars
 * returns. Subclasses override that method to show another count without changing the stored
 * rating.
 */
package callera.sw.app.forge;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * A rating from 0 to 5 as a row of five stars, that many of them filled.
 */
public class StarLabel extends JComponent
{
	protected static final int STARS = 5;
	protected static final int SIZE = 14;

	private static final Color FILLED = new Color(0xF5B70A);
	private static final Color EMPTY = new Color(0x8A8A8A);

	private int stars;

	public StarLabel(int stars)
	{
		this.stars = stars;
		Dimension d = new Dimension(STARS * SIZE, SIZE);
		setPreferredSize(d);
		setMinimumSize(d);
		setMaximumSize(d);
	}

	/**
	 * Shows the rating, kept between 0 and 5.
	 */
	public void reset(int stars)
	{
		// Out-of-range values are clamped: 7 shows five stars and -1 shows none.
		this.stars = Math.max(0, Math.min(STARS, stars));
		repaint();
	}

	/**
	 * The number of stars shown filled.
	 */
	protected int getShownStars()
	{
		return stars;
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int shown = getShownStars();
		for (int i = 0; i < STARS; i++)
		{
			Polygon star = new Polygon();
			for (int p = 0; p < 10; p++)
			{
				double angle = Math.PI / 5 * p - Math.PI / 2;
				double r = p % 2 == 0 ? SIZE / 2.0 - 1 : SIZE / 5.0;
				// Ten points alternate between an outer radius of 6 and an inner radius of 2.8, 36
				// degrees apart starting at the top, around the centre (i * 14 + 7, 7) of the
				// star's square.
				star.addPoint((int) Math.round(i * SIZE + SIZE / 2.0 + r * Math.cos(angle)), (int) Math.round(SIZE / 2.0 + r * Math.sin(angle)));
			}
			g2.setColor(i < shown ? FILLED : EMPTY);
			g2.fillPolygon(star);
		}
		g2.dispose();
	}
}
