package callera.app.comp;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Makes icons look punched into the bar they sit on: a light copy of the icon lies below it.
 */
public final class PunchIconFactory
{
	private PunchIconFactory() {}

	/**
	 * @param offset how many pixels the light copy lies below the icon
	 */
	public static ImageIcon createPunchedIcon(Image image, int offset)
	{
		int w = Math.max(1, image.getWidth(null));
		int h = Math.max(1, image.getHeight(null));

		BufferedImage highlight = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = highlight.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.setComposite(AlphaComposite.SrcIn);
		g.setColor(new Color(255, 255, 255, 128));
		g.fillRect(0, 0, w, h);
		g.dispose();

		BufferedImage punched = new BufferedImage(w, h + offset, BufferedImage.TYPE_INT_ARGB);
		g = punched.createGraphics();
		g.drawImage(highlight, 0, offset, null);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return new ImageIcon(punched);
	}
}
