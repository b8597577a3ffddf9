package callera.app.comp;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

import callera.app.lnf.Theme;

/**
 * The thin upright line between the buttons of a button bar.
 */
@SuppressWarnings("serial")
public class HorizontalStrut extends JComponent
{
	private final int height;

	/**
	 * A line as high as the bar.
	 */
	public HorizontalStrut()
	{
		this(0);
	}

	/**
	 * A line of the given height, centred in the bar.
	 */
	public HorizontalStrut(int height)
	{
		this.height = height;
		Dimension d = new Dimension(1, height);
		setPreferredSize(d);
		setMinimumSize(new Dimension(1, 0));
		setMaximumSize(new Dimension(1, height > 0 ? height : Short.MAX_VALUE));
		setAlignmentY(CENTER_ALIGNMENT);
	}

	/**
	 * Adds a line as high as the bar.
	 */
	public static void addStrut(Container bar)
	{
		bar.add(new HorizontalStrut());
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		int h = height > 0 ? Math.min(height, getHeight()) : getHeight();
		int y = (getHeight() - h) / 2;
		g.setColor(Theme.BORDER_COLOR);
		g.drawLine(0, y, 0, y + h - 1);
	}
}
