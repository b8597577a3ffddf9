package callera.app.comp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Draws attention to a component: an outline that fades in and out a few times over it. The
 * outline takes no room, so the component's layout does not change.
 */
public final class PulsatingBorder implements Border
{
	private static final Color COLOR = new Color(0xFF, 0x9C, 0x00);
	private static final int PULSES = 3;
	private static final int STEP_MS = 40;
	private static final int STEPS_PER_PULSE = 20;

	private float alpha;

	private PulsatingBorder() {}

	/**
	 * Pulses the outline over the component, then gives it back its own border.
	 */
	public static void pulse(JComponent c)
	{
		Border original = c.getBorder();
		PulsatingBorder pulse = new PulsatingBorder();
		Border combined = BorderFactory.createCompoundBorder(pulse, original);
		c.setBorder(combined);

		int[] step = { 0 };
		Timer timer = new Timer(STEP_MS, null);
		timer.addActionListener(e ->
		{
			step[0]++;
			pulse.alpha = (float) Math.abs(Math.sin(Math.PI * step[0] / STEPS_PER_PULSE));
			if (step[0] >= PULSES * STEPS_PER_PULSE)
			{
				timer.stop();
				if (c.getBorder() == combined)
				{
					c.setBorder(original);
				}
			}
			c.repaint();
		});
		timer.start();
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(COLOR.getRed(), COLOR.getGreen(), COLOR.getBlue(), Math.round(alpha * 255)));
		g2.setStroke(new BasicStroke(3));
		g2.drawRoundRect(x + 1, y + 1, width - 3, height - 3, 8, 8);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c)
	{
		return new Insets(0, 0, 0, 0);
	}

	@Override
	public boolean isBorderOpaque()
	{
		return false;
	}
}
