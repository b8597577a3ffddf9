package callera.app.comp.menus;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import callera.app.comp.util.TemporaryAWTListener;

/**
 * A popup menu whose entries (DelayedMenu, DelayedMenuItem) keep an open submenu while the
 * pointer travels towards it across them: the pointer heads for the submenu when it moves at
 * least minSpeed pixels a second in a direction within half the cone angle of the line to the
 * submenu. The other entry is selected once the pointer stops heading there, checked every delay.
 */
@SuppressWarnings("serial")
public class DelayedPopupMenu extends JPopupMenu implements DelayedMenuContainer
{
	private final int delay;
	private final double coneAngle;
	private final double minSpeed;
	private int minimumWidth;

	private final TemporaryAWTListener motionTracker;
	private Point lastPoint;
	private long lastTime;
	private Point prevPoint;
	private long prevTime;

	/**
	 * Delay 100 ms, cone 90 degrees, 40 pixels a second.
	 */
	public DelayedPopupMenu()
	{
		this(100, 90.0, 40.0);
	}

	/**
	 * @param delay milliseconds between checks of a delayed selection
	 * @param coneAngle degrees; 360 counts any movement as heading for the submenu
	 * @param minSpeed pixels a second below which the pointer counts as resting
	 */
	public DelayedPopupMenu(int delay, double coneAngle, double minSpeed)
	{
		this.delay = delay;
		this.coneAngle = coneAngle;
		this.minSpeed = minSpeed;

		motionTracker = new TemporaryAWTListener(AWTEvent.MOUSE_MOTION_EVENT_MASK)
		{
			@Override
			public void eventDispatched(AWTEvent event)
			{
				if (event.getID() == MouseEvent.MOUSE_MOVED || event.getID() == MouseEvent.MOUSE_DRAGGED)
				{
					prevPoint = lastPoint;
					prevTime = lastTime;
					lastPoint = ((MouseEvent) event).getLocationOnScreen();
					lastTime = ((MouseEvent) event).getWhen();
				}
			}
		};
	}

	public int getDelay()
	{
		return delay;
	}

	public void setMinimumWidth(int width)
	{
		minimumWidth = width;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		d.width = Math.max(d.width, minimumWidth);
		return d;
	}

	@Override
	public void addSpacing(int height)
	{
		add(Box.createVerticalStrut(height));
	}

	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		if (visible)
		{
			motionTracker.start();
		}
		else
		{
			motionTracker.stop();
			prevPoint = null;
			lastPoint = null;
		}
	}

	/**
	 * Closes this popup with all the submenus open from it.
	 */
	public void dismissHierarchy()
	{
		MenuSelectionManager.defaultManager().clearSelectedPath();
		setVisible(false);
	}

	/**
	 * Whether the pointer travels towards a submenu opened by another entry of the popup the
	 * entry sits in.
	 */
	boolean isHeadingToSubmenu(Component entry)
	{
		JPopupMenu submenu = openSubmenuBeside(entry);
		if (submenu == null || !submenu.isShowing() || prevPoint == null || lastPoint == null || lastTime <= prevTime)
		{
			return false;
		}

		double dx = lastPoint.x - prevPoint.x;
		double dy = lastPoint.y - prevPoint.y;
		double speed = Math.hypot(dx, dy) * 1000.0 / (lastTime - prevTime);
		if (speed < minSpeed)
		{
			return false;
		}
		if (coneAngle >= 360.0)
		{
			return true;
		}

		Rectangle target = new Rectangle(submenu.getLocationOnScreen(), submenu.getSize());
		double tx = target.getCenterX() - lastPoint.x;
		double ty = target.getCenterY() - lastPoint.y;
		double angle = Math.toDegrees(Math.abs(Math.atan2(dx * ty - dy * tx, dx * tx + dy * ty)));
		return angle <= coneAngle / 2;
	}

	private static JPopupMenu openSubmenuBeside(Component entry)
	{
		Container parent = entry.getParent();
		for (MenuElement element : MenuSelectionManager.defaultManager().getSelectedPath())
		{
			if (element instanceof JPopupMenu popup && popup.getInvoker() instanceof JMenu menu
				&& menu.getParent() == parent && menu != entry)
			{
				return popup;
			}
		}
		return null;
	}

	/**
	 * The DelayedPopupMenu the component sits in, through any submenus; null for none.
	 */
	static DelayedPopupMenu ownerOf(Component c)
	{
		while (c != null)
		{
			if (c instanceof DelayedPopupMenu popup)
			{
				return popup;
			}
			c = c instanceof JPopupMenu popup ? popup.getInvoker() : c.getParent();
		}
		return null;
	}

	/**
	 * Makes the item the selected entry of the popup it sits in, closing deeper submenus.
	 */
	static void select(JMenuItem item)
	{
		MenuSelectionManager manager = MenuSelectionManager.defaultManager();
		MenuElement[] path = manager.getSelectedPath();
		for (int i = path.length - 1; i >= 0; i--)
		{
			if (path[i] == item.getParent())
			{
				MenuElement[] newPath = Arrays.copyOf(path, i + 2);
				newPath[i + 1] = item;
				manager.setSelectedPath(newPath);
				return;
			}
		}
	}

	static Point pointer()
	{
		PointerInfo info = MouseInfo.getPointerInfo();
		return info == null ? null : info.getLocation();
	}
}
