/*
 * Draws a page group as a rounded box. The panel is not opaque and paints only its own rounded
 * shape, in its background colour with a BORDER_COLOR outline.
 */
package callera.app.comp;

import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.app.lnf.Theme;

/**
 * A group of a page: a rounded box in its background colour with a thin outline.
 */
@SuppressWarnings("serial")
public class DecoratedPanel extends JPanel
{
	private static final int ARC = 10;

	public DecoratedPanel()
	{
		this(new FlowLayout());
	}

	public DecoratedPanel(LayoutManager layout)
	{
		super(layout);
		// Leaving the panel non-opaque lets the parent show through outside the rounded corners.
		setOpaque(false);
		setBackground(Theme.LIGHT_BG_COLOR3);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		// Using the width and height less one keeps the outline's right and bottom edges inside
		// the component.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
		g2.setColor(Theme.BORDER_COLOR);
		g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
		g2.dispose();
	}
}
