package callera.app.comp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * A transparent panel that fills a rounded rectangle in its background colour. The rectangle
 * starts roundedOffset pixels from the left edge and keeps padding pixels from every edge.
 */
@SuppressWarnings("serial")
public class RoundedPanel extends JPanel
{
	private final int roundedOffset;
	private final int arc;
	/**
	 * The empty margin around the rounded rectangle.
	 */
	protected final int leading;

	/**
	 * A rectangle with corners of 10 pixels and no padding.
	 */
	public RoundedPanel(int roundedOffset)
	{
		this(roundedOffset, 10, 0);
	}

	public RoundedPanel(int roundedOffset, int arc, int padding)
	{
		this.roundedOffset = roundedOffset;
		this.arc = arc;
		this.leading = padding;
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRoundRect(roundedOffset + leading, leading, getWidth() - roundedOffset - 2 * leading,
			getHeight() - 2 * leading, arc, arc);
		g2.dispose();
	}
}
