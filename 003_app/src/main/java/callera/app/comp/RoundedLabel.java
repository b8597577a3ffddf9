package callera.app.comp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import callera.app.lnf.Theme;

/**
 * A label on a rounded background, used for headers.
 */
@SuppressWarnings("serial")
public class RoundedLabel extends JLabel
{
	private static final int ARC = 10;

	private Color color = Theme.BG_COLOR;

	public RoundedLabel(String text)
	{
		super(text);
		setOpaque(false);
		setForeground(Theme.TEXT_COLOR);
		setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
	}

	public void setColor(Color color)
	{
		this.color = color;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(color);
		g2.fillRoundRect(0, 0, getWidth(), getHeight(), ARC, ARC);
		g2.dispose();
		super.paintComponent(g);
	}
}
