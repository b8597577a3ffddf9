package callera.sw.app.editors.game.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

import callera.app.lnf.Theme;

/**
 * A keyboard key cap showing a control's first key, with a badge counting its keys when it has
 * more than one.
 */
public class InputIcon implements Icon
{
	private static final int SIZE = 44;

	private String text;
	private int count;

	public InputIcon(String text)
	{
		this.text = text;
	}

	/**
	 * @param keyCode -1 when the key is not chosen yet
	 */
	public void refresh(int count, String keyText, int keyCode)
	{
		this.count = count;
		this.text = keyCode == -1 ? "?" : keyText;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Theme.BG_COLOR.darker());
		g2.fillRoundRect(x, y + 2, SIZE, SIZE - 2, 10, 10);
		g2.setColor(Theme.BG_COLOR.brighter());
		g2.fillRoundRect(x, y, SIZE, SIZE - 4, 10, 10);

		// Long key names ("Page Down") get a smaller font until they fit.
		Font font = c.getFont().deriveFont(Font.BOLD, 14f);
		FontMetrics fm = g2.getFontMetrics(font);
		while(fm.stringWidth(text) > SIZE - 6 && font.getSize2D() > 7)
		{
			font = font.deriveFont(font.getSize2D() - 1);
			fm = g2.getFontMetrics(font);
		}
		g2.setFont(font);
		g2.setColor(Theme.TEXT_COLOR);
		g2.drawString(text, x + (SIZE - fm.stringWidth(text)) / 2, y + (SIZE - 4 + fm.getAscent() - fm.getDescent()) / 2);

		if(count > 1)
		{
			String n = String.valueOf(count);
			g2.setFont(font.deriveFont(Font.BOLD, 10f));
			fm = g2.getFontMetrics();
			int w = Math.max(14, fm.stringWidth(n) + 6);
			g2.setColor(new Color(200, 120, 10));
			g2.fillOval(x + SIZE - w, y + SIZE - 14, w, 14);
			g2.setColor(Color.WHITE);
			g2.drawString(n, x + SIZE - w + (w - fm.stringWidth(n)) / 2, y + SIZE - 14 + (14 + fm.getAscent() - fm.getDescent()) / 2);
		}

		g2.dispose();
	}

	@Override
	public int getIconWidth()
	{
		return SIZE;
	}

	@Override
	public int getIconHeight()
	{
		return SIZE;
	}
}
