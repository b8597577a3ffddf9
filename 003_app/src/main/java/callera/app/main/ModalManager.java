package callera.app.main;

import javax.swing.JMenuBar;

/**
 * Brackets the showing of modal dialogs. While any is up the main window's menu bar is disabled,
 * since a screen menu bar (macOS) stays usable behind a modal dialog. Calls nest; every
 * preShowDialog needs its postShowDialog.
 */
public final class ModalManager
{
	private static int depth;

	private ModalManager() {}

	public static synchronized void preShowDialog()
	{
		if (depth++ == 0)
		{
			setMenusEnabled(false);
		}
	}

	public static synchronized void postShowDialog()
	{
		if (depth > 0 && --depth == 0)
		{
			setMenusEnabled(true);
		}
	}

	private static void setMenusEnabled(boolean enabled)
	{
		MainWindow window = MainWindow.get();
		JMenuBar bar = window != null ? window.getJMenuBar() : null;
		if (bar != null)
		{
			for (int i = 0; i < bar.getMenuCount(); i++)
			{
				if (bar.getMenu(i) != null)
				{
					bar.getMenu(i).setEnabled(enabled);
				}
			}
		}
	}
}
