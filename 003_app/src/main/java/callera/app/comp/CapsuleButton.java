package callera.app.comp;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JButton;

import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;

/**
 * A pill-shaped button. The green theme marks a creating action, the red one a destructive
 * action.
 */
@SuppressWarnings("serial")
public class CapsuleButton extends JButton
{
	private static final Color GREEN = new Color(0x3C9A4B);
	private static final Color RED = new Color(0xC2413A);

	private Color capsuleColor;
	private Color capsuleEndColor;

	public CapsuleButton()
	{
		setMargin(new Insets(2, 12, 2, 12));
		setFocusPainted(false);

		if (Lnf.USE_FLATLAF)
		{
			putClientProperty("FlatLaf.style", "arc: 999");
		}
		else
		{
			setContentAreaFilled(false);
			setBorderPainted(false);
			setRolloverEnabled(true);
			setForeground(Theme.TEXT_COLOR);
		}
	}

	public void useGreenTheme()
	{
		useColor(GREEN);
	}

	public void useRedTheme()
	{
		useColor(RED);
	}

	/**
	 * Paints the capsule as a gradient from top to bottom.
	 */
	public void setTheme(Color start, Color end)
	{
		useColor(start);
		capsuleEndColor = end;
	}

	/**
	 * The large form, for the main actions of a page.
	 */
	public void makeBig()
	{
		setMargin(new Insets(6, 18, 6, 18));
		setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
	}

	private void useColor(Color color)
	{
		capsuleColor = color;
		capsuleEndColor = null;
		setForeground(Color.WHITE);
		if (Lnf.USE_FLATLAF)
		{
			setBackground(color);
		}
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if (!Lnf.USE_FLATLAF)
		{
			Color base = capsuleColor != null ? capsuleColor : Theme.LIGHT_BG_COLOR3;
			if (!isEnabled())
			{
				base = Theme.BG_COLOR;
			}
			else if (getModel().isPressed())
			{
				base = base.darker();
			}
			else if (getModel().isRollover())
			{
				base = base.brighter();
			}

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int h = getHeight() - 1;
			if (capsuleEndColor != null && isEnabled() && base == capsuleColor)
			{
				g2.setPaint(new GradientPaint(0, 0, capsuleColor, 0, h, capsuleEndColor));
			}
			else
			{
				g2.setColor(base);
			}
			g2.fillRoundRect(0, 0, getWidth() - 1, h, h, h);
			g2.setColor(Theme.BORDER_COLOR);
			g2.drawRoundRect(0, 0, getWidth() - 1, h, h, h);
			g2.dispose();
		}
		super.paintComponent(g);
	}
}
