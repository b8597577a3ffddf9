package callera.app.comp.menus;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs the selection of a menu entry at once, or, while the pointer heads for an open submenu of
 * the same popup, once it stops doing so (checked every delay of the owning DelayedPopupMenu).
 */
final class DelayedSelection
{
	private final Component entry;
	private Runnable pending;
	private Timer timer;

	DelayedSelection(Component entry)
	{
		this.entry = entry;
	}

	void request(Runnable select)
	{
		DelayedPopupMenu popup = DelayedPopupMenu.ownerOf(entry);
		if (popup == null || !popup.isHeadingToSubmenu(entry))
		{
			cancel();
			select.run();
			return;
		}

		pending = select;
		if (timer == null)
		{
			timer = new Timer(popup.getDelay(), e -> recheck());
			timer.setRepeats(false);
		}
		timer.setInitialDelay(popup.getDelay());
		timer.restart();
	}

	void recheck()
	{
		if (pending == null)
		{
			return;
		}
		DelayedPopupMenu popup = DelayedPopupMenu.ownerOf(entry);
		if (popup != null && popup.isHeadingToSubmenu(entry))
		{
			timer.restart();
			return;
		}

		Runnable select = pending;
		cancel();
		if (entry.isShowing() && pointerInside())
		{
			select.run();
		}
	}

	void cancel()
	{
		pending = null;
		if (timer != null)
		{
			timer.stop();
		}
	}

	private boolean pointerInside()
	{
		Point p = DelayedPopupMenu.pointer();
		if (p == null)
		{
			return false;
		}
		SwingUtilities.convertPointFromScreen(p, entry);
		return entry.contains(p);
	}
}
