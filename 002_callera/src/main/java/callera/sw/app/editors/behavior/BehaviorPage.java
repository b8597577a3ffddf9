/*
 * Binds the shared behavior page to one actor type's attached snippets, as actor behaviors, with
 * no scene model.
 */
package callera.sw.app.editors.behavior;

import callera.app.doc.CalleraDoc;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The actor behaviors attached to an actor type.
 */
@SuppressWarnings("serial")
public class BehaviorPage extends AbstractBehaviorPage
{
	public BehaviorPage(CalleraDoc doc, IActorType actorType)
	{
		super(doc, actorType.getSnippets(), null, actorType, SWSnippetType.ACTOR);
	}
}
