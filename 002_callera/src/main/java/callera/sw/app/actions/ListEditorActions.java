package callera.sw.app.actions;

import callera.app.actions.SAction;

/**
 * Actions of the small editable lists (add, remove, move up and down). Lists take copies, so each
 * binds its own listener.
 */
public final class ListEditorActions
{
	private static ListEditorActions instance;

	public final SAction listAdd = new SAction("list.add").withIcon("res/common/plus.png");
	public final SAction listRemove = new SAction("list.remove").withIcon("res/common/minus.png");
	public final SAction listUp = new SAction("list.up").withIcon("res/common/up.png");
	public final SAction listDown = new SAction("list.down").withIcon("res/common/down.png");

	private ListEditorActions() {}

	public static synchronized ListEditorActions get()
	{
		if (instance == null)
		{
			instance = new ListEditorActions();
		}
		return instance;
	}
}
