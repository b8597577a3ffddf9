package callera.sw.app.editors.actor;

import callera.app.doc.AbstractEditor;
import callera.app.doc.AbstractEditorComponent;
import callera.app.doc.CalleraDoc;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.actortype.IActorType;

/**
 * Edits an actor type in an ActorTab. The sprite's frames are read for every enabled scale, since
 * frame edits apply to each of them.
 */
public class ActorEditor extends AbstractEditor
{
	private final ActorTab tab;

	public ActorEditor(CalleraDoc doc, IActorType actorType)
	{
		super(doc, actorType);
		actorType.getSprite().loadScaledImages();
		tab = new ActorTab(doc, actorType);
	}

	@Override
	public AbstractEditorComponent getEditorComponent()
	{
		return tab;
	}

	/**
	 * A deleted behavior leaves the list; deleted resources leave the behaviors' values.
	 */
	@Override
	public void onDeleteResource(Resource r)
	{
		tab.getBehaviorPage().onDeleteResource(r);
	}
}
