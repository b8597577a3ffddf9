package callera.app.comp.menus;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * The look of a DelayedMenuItem. It leaves the mouse to the item's own listeners, which choose
 * when the item is selected.
 */
public class DelayedMenuItemUI extends BasicMenuItemUI
{
	@Override
	protected MouseInputListener createMouseInputListener(JComponent c)
	{
		return null;
	}

	protected JMenuItem getComponent()
	{
		return menuItem;
	}
}
