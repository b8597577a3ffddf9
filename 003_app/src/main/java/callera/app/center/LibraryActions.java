package callera.app.center;

import callera.app.actions.SAction;

/**
 * Actions of the resource pages. Pages take copies, so each binds its own listener.
 */
public final class LibraryActions
{
	private static LibraryActions instance;

	public final SAction create = new SAction("library.menu.create");
	public final SAction createFolder = new SAction("library.menu.createfolder");
	public final SAction rename = new SAction("library.menu.rename");
	public final SAction delete = new SAction("library.menu.delete");
	public final SAction export = new SAction("library.menu.export");

	private LibraryActions() {}

	public static synchronized LibraryActions get()
	{
		if (instance == null)
		{
			instance = new LibraryActions();
		}
		return instance;
	}
}
