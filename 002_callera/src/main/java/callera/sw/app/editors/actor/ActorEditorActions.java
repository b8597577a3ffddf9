package callera.sw.app.editors.actor;

import callera.app.actions.SAction;

/**
 * Actions of the actor editor's behavior lists. Editors take copies, so each
 * binds its own listener.
 */
public final class ActorEditorActions
{
	private static ActorEditorActions instance;

	public final SAction addSnippetInstance = new SAction("actor.action.addbehavior").withIcon("res/common/plus.png");
	public final SAction removeSnippetInstance = new SAction("actor.action.removebehavior").withIcon("res/common/minus.png");
	public final SAction resetSnippetInstance = new SAction("actor.action.resetbehavior");
	public final SAction editSnippet = new SAction("actor.action.editbehavior");

	private ActorEditorActions() {}

	public static synchronized ActorEditorActions get()
	{
		if (instance == null)
		{
			instance = new ActorEditorActions();
		}
		return instance;
	}
}
