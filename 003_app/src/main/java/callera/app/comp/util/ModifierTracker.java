package callera.app.comp.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Knows which modifier keys are held right now, from the key and mouse events of the whole
 * application.
 */
public final class ModifierTracker
{
	private static volatile int modifiers;
	private static volatile boolean altConsumed;
	private static boolean installed;

	private ModifierTracker() {}

	/**
	 * Starts tracking, if not started yet; until then only the event being dispatched tells.
	 */
	public static synchronized void install()
	{
		if (installed)
		{
			return;
		}
		installed = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(event ->
		{
			if (event instanceof KeyEvent key && key.getID() == KeyEvent.KEY_RELEASED && key.getKeyCode() == KeyEvent.VK_ALT)
			{
				altConsumed = false;
			}
			modifiers = ((InputEvent) event).getModifiersEx();
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	/**
	 * The modifiers of the mouse event being dispatched, else the last ones seen; none during a key
	 * event, whose modifiers make its shortcut (Ctrl+W) and are not held for what it does.
	 */
	private static int current()
	{
		install();
		AWTEvent event = EventQueue.getCurrentEvent();
		if (event instanceof KeyEvent)
		{
			return 0;
		}
		return event instanceof InputEvent e ? e.getModifiersEx() : modifiers;
	}

	/**
	 * False from consumeCurrentAltPress until Alt is released and pressed again.
	 */
	public static boolean isAltDown()
	{
		return !altConsumed && (current() & InputEvent.ALT_DOWN_MASK) != 0;
	}

	public static boolean isShiftDown()
	{
		return (current() & InputEvent.SHIFT_DOWN_MASK) != 0;
	}

	public static boolean isControlDown()
	{
		return (current() & InputEvent.CTRL_DOWN_MASK) != 0;
	}

	/**
	 * The Alt key held now no longer counts, so one press does not act twice.
	 */
	public static void consumeCurrentAltPress()
	{
		if ((current() & InputEvent.ALT_DOWN_MASK) != 0)
		{
			altConsumed = true;
		}
	}
}
