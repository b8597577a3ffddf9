package callera.sw.app.actions;

import callera.app.actions.SAction;

/**
 * Actions of the editors whose panes dock around a workspace. Editors take copies, so each binds
 * its own listener.
 */
public final class DockingActions
{
	private static DockingActions instance;

	/**
	 * Puts the panes back where they start out.
	 */
	public final SAction resetLayout = new SAction("menu.view.resetlayout");

	private DockingActions()
	{
	}

	public static synchronized DockingActions get()
	{
		if(instance == null)
		{
			instance = new DockingActions();
		}
		return instance;
	}
}
