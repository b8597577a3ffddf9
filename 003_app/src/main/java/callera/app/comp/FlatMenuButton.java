/*
 * Keeps a popup menu and a selected item, whose text the button shows next to a drawn arrow; a
 * click shows the menu below the button or hides it. The selection changes only through
 * setSelectedItem, so callers set it when a menu entry is chosen.
 */
package callera.app.comp;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * The FlatLaf form of a menu button: a plain button naming the selected item, with a down arrow,
 * that opens its menu below itself.
 */
@SuppressWarnings("serial")
public class FlatMenuButton extends JButton implements MenuButton
{
	private final JPopupMenu menu = new JPopupMenu();
	private Object selectedItem;

	public FlatMenuButton()
	{
		setHorizontalAlignment(SwingConstants.LEFT);
		// Putting the text to the left of the icon makes the arrow follow the label.
		setHorizontalTextPosition(SwingConstants.LEFT);
		setIcon(new ArrowIcon());
		addActionListener(e ->
		{
			// A click while the menu is showing hides it instead of showing it again.
			if (menu.isVisible())
			{
				menu.setVisible(false);
			}
			else
			{
				// Passing y equal to the button's height puts the menu's top edge at the button's
				// bottom.
				menu.show(this, 0, getHeight());
			}
		});
	}

	@Override
	public JComponent getComponent()
	{
		return this;
	}

	@Override
	public void setSelectedItem(Object selectedItem)
	{
		this.selectedItem = selectedItem;
		// A null item shows empty text; any other item shows its String.valueOf text.
		setText(selectedItem == null ? "" : String.valueOf(selectedItem));
	}

	@Override
	public Object getSelectedItem()
	{
		return selectedItem;
	}

	@Override
	public JPopupMenu getMenu()
	{
		return menu;
	}

	private static final class ArrowIcon implements Icon
	{
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(c.getForeground());
			// Fills a triangle 8 px wide at y+3, tapering to a point at y+8, inside the icon's 10
			// by 10 box.
			g2.fillPolygon(new int[] { x + 1, x + 9, x + 5 }, new int[] { y + 3, y + 3, y + 8 }, 3);
			g2.dispose();
		}

		@Override
		public int getIconWidth()
		{
			return 10;
		}

		@Override
		public int getIconHeight()
		{
			return 10;
		}
	}
}
