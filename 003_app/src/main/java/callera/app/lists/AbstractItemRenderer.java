package callera.app.lists;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import callera.app.comp.format.HTML;
import callera.app.comp.list.AbstractListIcon;
import callera.app.lnf.Theme;

/**
 * Renders a list cell of the given size as an icon, drawn by the subclass through the list icon,
 * above the item's text. Selected cells take the list's selection colours.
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
		Image img = fetchIcon(value);
		setIcon(img == null ? null : new ImageIcon(img));
		if (baseFont == null)
		{
			baseFont = getFont();
		}
		setFont(baseFont.deriveFont(baseFont.getSize2D() + fontSize));
		setText(formatText(value));
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : Theme.TEXT_COLOR);
		return this;
	}
}
