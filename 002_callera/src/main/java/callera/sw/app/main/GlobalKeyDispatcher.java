package callera.sw.app.main;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Hands the key events of the whole application to one editor while it is enabled, before any
 * component (or menu shortcut) sees them. It is installed once, with the main window.
 */
public final class GlobalKeyDispatcher implements KeyEventDispatcher
{
	private volatile KeyEventDispatcher target;

	/**
	 * Sends key events to the target first until disable(); the target returns true for the events
	 * it took.
	 */
	public void enable(KeyEventDispatcher target)
	{
		this.target = target;
	}

	public void disable()
	{
		target = null;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		KeyEventDispatcher t = target;
		return t != null && t.dispatchKeyEvent(e);
	}
}
