package callera.app.comp.util;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComponent;

/**
 * A component UI told when the look and feel changed, after the components took their new UIs.
 * It answers for the component's whole subtree.
 */
public interface LafUpdateListener
{
	void lafUpdated(JComponent component);

	/**
	 * Tells every component under the root whose UI is a LafUpdateListener, not descending into
	 * those.
	 */
	static void notifyTree(Component root)
	{
		if (root instanceof JComponent c && uiOf(c) instanceof LafUpdateListener listener)
		{
			listener.lafUpdated(c);
			return;
		}
		if (root instanceof Container container)
		{
			for (Component child : container.getComponents())
			{
				notifyTree(child);
			}
		}
	}

	private static Object uiOf(JComponent c)
	{
		try
		{
			Method getUI = c.getClass().getMethod("getUI");
			return getUI.invoke(c);
		}
		catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
		{
			return null;
		}
	}
}
