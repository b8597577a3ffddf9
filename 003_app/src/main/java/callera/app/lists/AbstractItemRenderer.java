package callera.app.lists;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import callera.app.comp.format.HTML;
import callera.app.comp.list.AbstractListIcon;
import callera.app.lnf.Theme;
import callera.core.util.gfx.ImageUtil;

/**
 * Renders a list cell of the given size as an icon, drawn by the subclass through the list icon,
 * above the item's text. The icon is made smaller where the list's cell lacks room for it beside
 * the text, and a cell whose content still needs more room than the list's cell is drawn scaled
 * down to it, so the whole text shows. Selected cells take the list's selection colours.
 */
@SuppressWarnings("serial")
public abstract class AbstractItemRenderer<T> extends JLabel implements ListCellRenderer<T>
{
	/**
	 * Draws the icons, iconWidth by iconHeight.
	 */
	protected final AbstractListIcon icon;
	/**
	 * Points added to the font's size for the text.
	 */
	protected float fontSize;
	private Font baseFont;
	/**
	 * How much the content is scaled down to fit the cell it is painted in.
	 */
	private double scale = 1;

	protected AbstractItemRenderer(int width, int height, int iconWidth, int iconHeight)
	{
		icon = new AbstractListIcon(iconWidth, iconHeight);
		setPreferredSize(new Dimension(width, height));
		setOpaque(true);
		setHorizontalAlignment(SwingConstants.CENTER);
		setVerticalAlignment(SwingConstants.TOP);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	/**
	 * The item's icon, usually made by icon.prerenderIcon.
	 */
	public abstract Image fetchIcon(T value);

	/**
	 * The cell's text for the item; its toString by default.
	 */
	public String formatText(Object value)
	{
		return HTML.wrap(String.valueOf(value));
	}

	@Override
	public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus)
	{
		if (baseFont == null)
		{
			baseFont = getFont();
		}
		setFont(baseFont.deriveFont(baseFont.getSize2D() + fontSize));
		setText(formatText(value));
		Image img = fetchIcon(value);
		setIcon(img == null ? null : new ImageIcon(fitIcon(img, list.getFixedCellWidth(), list.getFixedCellHeight())));
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : Theme.TEXT_COLOR);
		return this;
	}

	/**
	 * The image, made smaller to the room a cell of the given size leaves beside or above the text.
	 */
	private Image fitIcon(Image img, int cellWidth, int cellHeight)
	{
		Insets insets = getInsets();
		int width = cellWidth - insets.left - insets.right;
		int height = cellHeight - insets.top - insets.bottom;
		if (getText() != null && !getText().isEmpty())
		{
			Rectangle textR = new Rectangle();
			SwingUtilities.layoutCompoundLabel(this, getFontMetrics(getFont()), getText(), null, TOP, LEFT, TOP, LEFT,
				new Rectangle(Short.MAX_VALUE, Short.MAX_VALUE), new Rectangle(), textR, 0);
			if (getHorizontalTextPosition() == CENTER)
			{
				height -= textR.height + getIconTextGap();
			}
			else
			{
				width -= textR.width + getIconTextGap();
			}
		}
		if (cellWidth <= 0 || cellHeight <= 0 || img.getWidth(null) <= width && img.getHeight(null) <= height)
		{
			return img;
		}
		double fit = Math.min(width / (double) img.getWidth(null), height / (double) img.getHeight(null));
		return ImageUtil.resize(img, Math.max(1, (int) (img.getWidth(null) * fit)), Math.max(1, (int) (img.getHeight(null) * fit)));
	}

	/**
	 * Lays the content out at the size it needs, where the cell is smaller, for paint to scale it
	 * down to the cell.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height)
	{
		Dimension need = getUI().getPreferredSize(this);
		if (getLayout() != null)
		{
			Dimension laidOut = getLayout().preferredLayoutSize(this);
			need = new Dimension(Math.max(need.width, laidOut.width), Math.max(need.height, laidOut.height));
		}
		scale = width > 0 && height > 0 ? Math.min(1, Math.min(width / (double) need.width, height / (double) need.height)) : 1;
		super.setBounds(x, y, (int) Math.ceil(width / scale), (int) Math.ceil(height / scale));
	}

	@Override
	public void paint(Graphics g)
	{
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.scale(scale, scale);
		super.paint(g2);
		g2.dispose();
	}
}
