package callera.app.comp.menus;

import java.util.function.Consumer;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A DelayedMenu whose entries are built by its loader each time it opens, after its old entries
 * are taken away.
 */
@SuppressWarnings("serial")
public class LazyDelayedMenu extends DelayedMenu
{
	private Consumer<? super LazyDelayedMenu> loader;

	public LazyDelayedMenu(String title)
	{
		super(title);
		addMenuListener(new MenuListener()
		{
			@Override
			public void menuSelected(MenuEvent e)
			{
				if (loader != null)
				{
					removeAll();
					loader.accept(LazyDelayedMenu.this);
				}
			}

			@Override
			public void menuDeselected(MenuEvent e)
			{
			}

			@Override
			public void menuCanceled(MenuEvent e)
			{
			}
		});
	}

	public void setMenuLoader(Consumer<? super LazyDelayedMenu> loader)
	{
		this.loader = loader;
	}
}
