package callera.app.comp.menus;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.border.Border;

/**
 * A submenu that, in a DelayedPopupMenu, does not take the selection from an open sibling
 * submenu while the pointer is on its way there (see DelayedPopupMenu).
 */
@SuppressWarnings("serial")
public class DelayedMenu extends JMenu implements DelayedMenuContainer
{
	private DelayingListener delaying;

	public DelayedMenu(String title)
	{
		super(title);
	}

	@Override
	public void updateUI()
	{
		if (delaying != null)
		{
			removeMouseListener(delaying);
			delaying = null;
		}
		List<MouseListener> before = Arrays.asList(getMouseListeners());
		super.updateUI();

		// The look and feel's own mouse handling opens the submenu; its pointer entering is
		// passed on through the delay.
		for (MouseListener l : getMouseListeners())
		{
			if (!before.contains(l))
			{
				removeMouseListener(l);
				addMouseListener(delaying = new DelayingListener(l));
				break;
			}
		}
	}

	public void setPopupBorder(Border border)
	{
		getPopupMenu().setBorder(border);
	}

	@Override
	public void addSpacing(int height)
	{
		add(Box.createVerticalStrut(height));
	}

	/**
	 * The DelayedPopupMenu this menu sits in, through any submenus; null for none.
	 */
	public DelayedPopupMenu getOwnDelayedPopupMenu()
	{
		return DelayedPopupMenu.ownerOf(getParent());
	}

	private final class DelayingListener implements MouseListener
	{
		private final MouseListener target;
		private final DelayedSelection selection = new DelayedSelection(DelayedMenu.this);

		DelayingListener(MouseListener target)
		{
			this.target = target;
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
			selection.request(() -> target.mouseEntered(e));
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
			selection.cancel();
			target.mouseExited(e);
		}

		@Override
		public void mouseClicked(MouseEvent e)
		{
			target.mouseClicked(e);
		}

		@Override
		public void mousePressed(MouseEvent e)
		{
			target.mousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			target.mouseReleased(e);
		}
	}
}
