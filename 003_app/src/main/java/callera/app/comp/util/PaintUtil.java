package callera.app.comp.util;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Painting helpers for editor canvases.
 */
public final class PaintUtil
{
	private static final int SMALL_CROSS = 3;

	private PaintUtil() {}

	/**
	 * A cross through the middle of the area, from edge to edge.
	 */
	public static void drawCross(Graphics2D g, Color color, Rectangle r)
	{
		g.setColor(color);
		int cx = r.x + r.width / 2;
		int cy = r.y + r.height / 2;
		g.drawLine(r.x, cy, r.x + r.width - 1, cy);
		g.drawLine(cx, r.y, cx, r.y + r.height - 1);
	}

	/**
	 * A small cross marking the middle of the area.
	 */
	public static void drawSmallCross(Graphics2D g, Color color, Rectangle r)
	{
		g.setColor(color);
		int cx = r.x + r.width / 2;
		int cy = r.y + r.height / 2;
		g.drawLine(cx - SMALL_CROSS, cy, cx + SMALL_CROSS, cy);
		g.drawLine(cx, cy - SMALL_CROSS, cx, cy + SMALL_CROSS);
	}

	/**
	 * The area filled in the current colour through the composite, with its outline drawn
	 * plainly.
	 */
	public static void drawCursor(Graphics2D g, Rectangle r, AlphaComposite composite)
	{
		Composite old = g.getComposite();
		g.setComposite(composite);
		g.fillRect(r.x, r.y, r.width, r.height);
		g.setComposite(old);
		g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
	}

	/**
	 * Prints the text wrapped at word breaks to the width, its first line's top at (x, y).
	 *
	 * @return the height of the printed text
	 */
	public static int print(Graphics g, String text, int x, int y, int width)
	{
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int lineY = y + fm.getAscent();
		int lines = 0;

		for (String paragraph : text.split("\n", -1))
		{
			StringBuilder line = new StringBuilder();
			for (String word : paragraph.split(" "))
			{
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && fm.stringWidth(candidate) > width)
				{
					g.drawString(line.toString(), x, lineY);
					lineY += lineHeight;
					lines++;
					line = new StringBuilder(word);
				}
				else
				{
					line = new StringBuilder(candidate);
				}
			}
			g.drawString(line.toString(), x, lineY);
			lineY += lineHeight;
			lines++;
		}
		return lines * lineHeight;
	}
}
