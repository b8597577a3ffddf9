package callera.app.comp.menus;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;

/**
 * A menu item that, in a DelayedPopupMenu, does not take the selection from an open submenu
 * while the pointer is on its way there (see DelayedPopupMenu).
 */
@SuppressWarnings("serial")
public class DelayedMenuItem extends JMenuItem
{
	protected MouseListener mouseListener;
	protected MouseMotionListener mouseMotionListener;

	private final DelayedSelection selection = new DelayedSelection(this);

	public DelayedMenuItem()
	{
		this(null);
	}

	public DelayedMenuItem(String text)
	{
		super(text);
		mouseListener = createMouseListener();
		mouseMotionListener = createMouseMotionListener();
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);
	}

	@Override
	public void updateUI()
	{
		setUI(new DelayedMenuItemUI());
	}

	/**
	 * Selects the item when the pointer enters it (perhaps delayed), and clicks it on release.
	 */
	protected MouseListener createMouseListener()
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				selection.request(() -> DelayedPopupMenu.select(DelayedMenuItem.this));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				selection.cancel();
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (isEnabled() && contains(e.getPoint()))
				{
					MenuSelectionManager.defaultManager().clearSelectedPath();
					doClick(0);
				}
			}
		};
	}

	/**
	 * Lets a delayed selection look again whenever the pointer moves.
	 */
	protected MouseMotionListener createMouseMotionListener()
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				selection.recheck();
			}
		};
	}
}
