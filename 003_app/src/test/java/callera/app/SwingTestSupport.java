package callera.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import callera.app.lnf.LnfInstaller;
import callera.core.Config;

/**
 * Starts what the toolkit needs (Config, look and feel) once per test run, and drives Swing from
 * a test thread.
 */
public final class SwingTestSupport
{
	private static boolean started;

	private SwingTestSupport() {}

	public static synchronized void start() throws Exception
	{
		if (!started)
		{
			Config.initialize(false);
			SwingUtilities.invokeAndWait(LnfInstaller::install);
			started = true;
		}
	}

	public static <T> T onEdt(Callable<T> task) throws Exception
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() ->
		{
			try
			{
				result.set(task.call());
			}
			catch (Exception e)
			{
				failure.set(e);
			}
		});
		if (failure.get() != null)
		{
			throw failure.get();
		}
		return result.get();
	}

	/**
	 * Waits up to ten seconds for a showing window of the type.
	 */
	public static <W extends Window> W waitForWindow(Class<W> type) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			W found = onEdt(() ->
			{
				for (Window w : Window.getWindows())
				{
					if (type.isInstance(w) && w.isShowing())
					{
						return type.cast(w);
					}
				}
				return null;
			});
			if (found != null)
			{
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " was shown");
	}

	/**
	 * Every component of the type inside the container, in tree order.
	 */
	public static <C extends Component> List<C> find(Container root, Class<C> type)
	{
		List<C> found = new ArrayList<>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Container container)
			{
				found.addAll(find(container, type));
			}
		}
		return found;
	}
}
