package callera.sw.app.editors.animation;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.Icon;

/**
 * An image drawn at a given size on a frame of the given colour, one pixel wide around it.
 */
public final class ImagePanelIcon implements Icon
{
	private final Color border;
	private final Image image;
	private final int width;
	private final int height;

	public ImagePanelIcon(Color border, Image image, int width, int height)
	{
		this.border = border;
		this.image = image;
		this.width = width;
		this.height = height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		g.setColor(border);
		g.drawRect(x, y, width + 1, height + 1);
		g.drawImage(image, x + 1, y + 1, width, height, null);
	}

	@Override
	public int getIconWidth()
	{
		return width + 2;
	}

	@Override
	public int getIconHeight()
	{
		return height + 2;
	}
}
