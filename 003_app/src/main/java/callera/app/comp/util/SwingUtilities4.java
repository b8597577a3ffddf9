package callera.app.comp.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Swing helpers beyond SwingUtilities.
 */
public final class SwingUtilities4
{
	private SwingUtilities4() {}

	/**
	 * Where to show the popup for a click at (x, y) on the component, in the component's
	 * coordinates: at the point, moved left or up as far as needed to keep the popup on the
	 * screen.
	 */
	public static Point getIdealPopupLocation(Component invoker, int x, int y, JPopupMenu popup)
	{
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, invoker);

		GraphicsConfiguration gc = invoker.getGraphicsConfiguration();
		Rectangle screen = gc != null ? gc.getBounds() : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		if (gc != null)
		{
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screen.x += insets.left;
			screen.y += insets.top;
			screen.width -= insets.left + insets.right;
			screen.height -= insets.top + insets.bottom;
		}

		Dimension size = popup.getPreferredSize();
		p.x = Math.max(screen.x, Math.min(p.x, screen.x + screen.width - size.width));
		p.y = Math.max(screen.y, Math.min(p.y, screen.y + screen.height - size.height));

		SwingUtilities.convertPointFromScreen(p, invoker);
		return p;
	}
}
