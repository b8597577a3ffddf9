package callera.app.comp.list;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import callera.core.util.gfx.ImageUtil;

/**
 * The picture of an item of a list: the item's image fitted and centred in a rounded tile, with a
 * badge in a corner telling what the item is to the user (private, theirs, featured, ...).
 */
public class AbstractListIcon
{
	/**
	 * The badge of an item: its colour, the letter on it (actor or scene behaviours), and whether
	 * it sits at the right corner.
	 */
	public enum OverlayIcon
	{
		NONE(null, "", false),
		PRIVATE(new Color(0xC0392B), "", false),
		MINE_RIGHT(new Color(0x27AE60), "", true),
		ADMIN_PRIVATE(new Color(0x8E44AD), "", false),
		PRIVATE_ACTOR(new Color(0xC0392B), "A", false),
		PRIVATE_SCENE(new Color(0xC0392B), "S", false),
		PUBLIC_ACTOR_MINE(new Color(0x27AE60), "A", false),
		PUBLIC_SCENE_MINE(new Color(0x27AE60), "S", false),
		PUBLIC_ACTOR(new Color(0x2980B9), "A", false),
		PUBLIC_SCENE(new Color(0x2980B9), "S", false),
		FEATURED(new Color(0xE6A817), "", true);

		private final Color color;
		private final String letter;
		private final boolean right;

		OverlayIcon(Color color, String letter, boolean right)
		{
			this.color = color;
			this.letter = letter;
			this.right = right;
		}
	}

	private static final int BADGE = 14;

	private final int width;
	private final int height;
	private int topPadding = 4;
	private int arcSize = 8;

	public AbstractListIcon(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Space above the image in the tile.
	 */
	public void setTopPadding(int topPadding)
	{
		this.topPadding = topPadding;
	}

	public void setArcSize(int arcSize)
	{
		this.arcSize = arcSize;
	}

	/**
	 * Draws the tile once, so a list can paint the returned image for each showing.
	 *
	 * @param img the item's image, or null for an empty tile
	 */
	public Image prerenderIcon(Image img, OverlayIcon overlay)
	{
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

		if(img != null)
		{
			int inner = Math.max(1, height - topPadding);
			BufferedImage fitted = ImageUtil.downsize(img, width, inner);
			int x = (width - fitted.getWidth()) / 2;
			int y = topPadding + (inner - fitted.getHeight()) / 2;
			g.setClip(new java.awt.geom.RoundRectangle2D.Float(0, 0, width, height, arcSize, arcSize));
			g.drawImage(fitted, x, y, null);
			g.setClip(null);
		}

		if(overlay != null && overlay.color != null)
		{
			int x = overlay.right ? width - BADGE - 1 : 1;
			int y = height - BADGE - 1;
			g.setColor(overlay.color);
			g.fillOval(x, y, BADGE, BADGE);
			g.setColor(Color.WHITE);
			g.drawOval(x, y, BADGE, BADGE);
			if(!overlay.letter.isEmpty())
			{
				g.setFont(g.getFont().deriveFont(Font.BOLD, 10f));
				FontMetrics fm = g.getFontMetrics();
				g.drawString(overlay.letter, x + (BADGE - fm.stringWidth(overlay.letter)) / 2 + 1, y + (BADGE + fm.getAscent()) / 2 - 1);
			}
		}

		g.dispose();
		return out;
	}
}
