package callera.test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Small helpers for GUI tests: run on the event thread and wait, find components, wait for a
 * condition.
 */
public final class Edt
{
	/** How long {@link #waitFor} waits unless told. */
	public static final Duration TIMEOUT = Duration.ofSeconds(30);

	private Edt()
	{
	}

	public interface Body
	{
		void run() throws Exception;
	}

	/** Runs the body on the event thread and waits for it; its exception is rethrown. */
	public static void run(Body body)
	{
		call(() ->
		{
			body.run();
			return null;
		});
	}

	/** Calls the body on the event thread and returns its result; its exception is rethrown. */
	public static <T> T call(Callable<T> body)
	{
		if(SwingUtilities.isEventDispatchThread())
		{
			try
			{
				return body.call();
			}
			catch(Exception e)
			{
				throw e instanceof RuntimeException r ? r : new RuntimeException(e);
			}
		}
		List<T> result = new ArrayList<>(1);
		try
		{
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					result.add(body.call());
				}
				catch(Exception e)
				{
					throw e instanceof RuntimeException r ? r : new RuntimeException(e);
				}
			});
		}
		catch(InvocationTargetException e)
		{
			throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new AssertionError(e);
		}
		return result.get(0);
	}

	/** Every component of the type under root (root included), depth first, that matches. */
	public static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<? super T> test)
	{
		return call(() ->
		{
			List<T> found = new ArrayList<>();
			collect(root, type, test, found);
			return found;
		});
	}

	private static <T extends Component> void collect(Component c, Class<T> type, Predicate<? super T> test, List<T> found)
	{
		if(type.isInstance(c) && test.test(type.cast(c)))
			found.add(type.cast(c));
		if(c instanceof Container parent)
			for(Component child : parent.getComponents())
				collect(child, type, test, found);
	}

	/** The first component of the type under root that matches, or null. */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<? super T> test)
	{
		List<T> found = findAll(root, type, test);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first component of the type under root, or null. */
	public static <T extends Component> T find(Container root, Class<T> type)
	{
		return find(root, type, c -> true);
	}

	/** The first component of the type under root with the name (Component.getName), or null. */
	public static <T extends Component> T find(Container root, Class<T> type, String name)
	{
		return find(root, type, c -> name.equals(c.getName()));
	}

	/**
	 * The menu item at the path of texts under the menu bar (e.g. "Run", "Show Frame Rate"), or
	 * null.
	 */
	public static JMenuItem menuItem(JMenuBar bar, String... path)
	{
		return call(() ->
		{
			MenuElement at = bar;
			JMenuItem item = null;
			for(String text : path)
			{
				item = null;
				for(MenuElement e : at instanceof JMenu m ? m.getPopupMenu().getSubElements() : at.getSubElements())
					if(e instanceof JMenuItem i && text.equals(i.getText()))
						item = i;
				if(item == null)
					return null;
				at = item;
			}
			return item;
		});
	}

	/** The first menu item with the text anywhere under c (a menu bar or a menu), or null; call it on the event thread. */
	public static JMenuItem findMenuItem(Component c, String text)
	{
		if(c instanceof JMenuItem item && text.equals(item.getText()))
			return item;
		for(Component child : c instanceof JMenu m ? m.getMenuComponents() : c instanceof JMenuBar b ? b.getComponents() : new Component[0])
			if(findMenuItem(child, text) instanceof JMenuItem found)
				return found;
		return null;
	}

	/** The first showing button under root with the text; fails when there is none. */
	public static AbstractButton button(Container root, String text)
	{
		AbstractButton b = find(root, AbstractButton.class, c -> c.isShowing() && text.equals(c.getText()));
		if(b == null)
			throw new AssertionError("No button " + text);
		return b;
	}

	/** Clicks the button later on the event thread, as a click that opens a modal dialog must be. */
	public static void clickLater(AbstractButton button)
	{
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until a showing window of the type that matches appears (a dialog, say), and returns it. */
	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<? super T> test)
	{
		return waitForWindow(type, test, TIMEOUT);
	}

	public static <T extends Window> T waitForWindow(Class<T> type, Predicate<? super T> test, Duration timeout)
	{
		List<T> found = new ArrayList<>(1);
		waitFor("a window " + type.getSimpleName(), () ->
		{
			for(Window w : Window.getWindows())
				if(type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
					return found.add(type.cast(w));
			return false;
		}, timeout);
		return found.get(0);
	}

	/** Waits up to {@link #TIMEOUT} until the condition, checked on the event thread, holds. */
	public static void waitFor(String what, BooleanSupplier condition)
	{
		waitFor(what, condition, TIMEOUT);
	}

	public static void waitFor(String what, BooleanSupplier condition, Duration timeout)
	{
		long end = System.nanoTime() + timeout.toNanos();
		while(!call(condition::getAsBoolean))
		{
			if(System.nanoTime() > end)
				throw new AssertionError("Timed out waiting for " + what);
			try
			{
				Thread.sleep(20);
			}
			catch(InterruptedException e)
			{
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Clicks the showing button with the text under root, later on the event thread, since a
	 * click may show a modal dialog.
	 */
	public static void click(Container root, String text)
	{
		clickLater(button(root, text));
	}

	/**
	 * Closes every showing dialog, so a test that fails midway leaves none waiting for the next
	 * (a modal one shown by a task lets the task go on).
	 */
	public static void closeDialogs()
	{
		run(() ->
		{
			for(Window w : Window.getWindows())
				if(w instanceof Dialog && w.isShowing())
					w.dispose();
		});
	}

	/** Waits for a showing window (a prompt, say) with the button, and clicks it. */
	public static void clickInWindow(String text)
	{
		click(waitForWindow(Window.class, w -> find(w, AbstractButton.class, b -> text.equals(b.getText()) && b.isShowing()) != null), text);
	}

	/** Waits for a showing file chooser and approves the file in it. */
	public static void chooseFile(File file)
	{
		JFileChooser chooser = find(waitForWindow(Window.class, w -> find(w, JFileChooser.class) != null), JFileChooser.class);
		SwingUtilities.invokeLater(() ->
		{
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * Right-clicks the selected row of the list (a popup-trigger press, as the list's mouse
	 * listeners see it) and clicks the item of the popup menu shown along the path of texts, as
	 * "Move to Folder", "Enemies".
	 */
	public static void popup(JList<?> list, String... path)
	{
		run(() ->
		{
			Rectangle r = list.getCellBounds(list.getSelectedIndex(), list.getSelectedIndex());
			MouseEvent e = new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3);
			for(MouseListener l : list.getMouseListeners())
				l.mousePressed(e);
		});
		JPopupMenu menu = call(() ->
		{
			for(Window w : Window.getWindows())
				if(find(w, JPopupMenu.class, JPopupMenu::isShowing) instanceof JPopupMenu m)
					return m;
			return null;
		});
		if(menu == null)
			throw new AssertionError("No popup menu");
		JMenuItem item = call(() ->
		{
			MenuElement at = menu;
			for(String text : path)
			{
				MenuElement next = null;
				for(MenuElement m : (at instanceof JMenu sub ? sub.getPopupMenu() : at).getSubElements())
					if(m instanceof JMenuItem i && text.equals(i.getText()))
						next = i;
				if(next == null)
					throw new AssertionError("No menu item " + text);
				at = next;
			}
			menu.setVisible(false);
			return (JMenuItem) at;
		});
		SwingUtilities.invokeLater(item::doClick);
	}
}
