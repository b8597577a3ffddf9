/*
 * Restyles a Swing combo box through its UI delegate. installUI applies the theme's outline and
 * colours after the basic UI is in place, createArrowButton supplies a borderless button that
 * draws its own triangle, and paintCurrentValueBackground fills the value area flat.
 */
package callera.app.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

import callera.app.lnf.Theme;

/**
 * A plain, flat combo box for tight bars: a thin outline and a small arrow, no raised button.
 */
public class CalleraComboBoxUI extends BasicComboBoxUI
{
	@Override
	public void installUI(JComponent c)
	{
		// The basic install runs first so that the comboBox field is set; the setters below then
		// replace the defaults it installed.
		super.installUI(c);
		comboBox.setBorder(BorderFactory.createLineBorder(Theme.BORDER_COLOR));
		comboBox.setBackground(Theme.EDITOR_BG_COLOR);
		comboBox.setForeground(Theme.TEXT_COLOR);
	}

	@Override
	protected JButton createArrowButton()
	{
		@SuppressWarnings("serial")
		JButton button = new JButton()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g.create();
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setColor(isEnabled() ? Theme.TEXT_COLOR : Theme.TEXT_COLOR_FADED);
				int cx = getWidth() / 2;
				int cy = getHeight() / 2;
				// Draws a triangle 8 px wide and 5 px tall around the centre. For a 20 by 20
				// button, cx and cy are 10, giving the points (6,8), (14,8) and (10,13).
				g2.fillPolygon(new int[] { cx - 4, cx + 4, cx }, new int[] { cy - 2, cy - 2, cy + 3 }, 3);
				g2.dispose();
			}
		};
		button.setName("ComboBox.arrowButton");
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setContentAreaFilled(false);
		button.setFocusable(false);
		return button;
	}

	@Override
	public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
	{
		// A disabled box fills with LIGHT_BG_COLOR instead of its own background. hasFocus is not
		// used, so focus adds no highlight.
		Color c = comboBox.isEnabled() ? comboBox.getBackground() : Theme.LIGHT_BG_COLOR;
		g.setColor(c);
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
	}
}
