package callera.sw.app.editors.actor;

import callera.app.doc.CalleraDoc;
import callera.sw.app.editors.PagedEventsTab;
import callera.sw.app.editors.actor.appearance.AppearancePage;
import callera.sw.app.editors.actor.collision.CollisionPage;
import callera.sw.app.editors.actor.phys.PhysicsPage;
import callera.sw.app.editors.behavior.BehaviorPage;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * The actor type editor's tab: a title bar naming the actor type, with the buttons of its pages
 * (appearance, behaviors, events, collision, physics), and the chosen page below.
 */
@SuppressWarnings("serial")
public class ActorTab extends PagedEventsTab
{
	public static final String APPEARANCE = "appearance", BEHAVIORS = "behaviors", COLLISION = "collision", PHYSICS = "physics";

	private final IActorType model;

	private final CollisionPage collisionPage;
	private final AppearancePage appearancePage;
	private final BehaviorPage behaviorPage;
	private final PhysicsPage physicsPage;

	public ActorTab(CalleraDoc doc, IActorType model)
	{
		super(doc, model, "actor.page.", "ActorEvents_", SWSnippetType.ACTOR);
		this.model = model;

		collisionPage = new CollisionPage(this, model.getSprite());
		appearancePage = new AppearancePage(this, model.getSprite(), collisionPage);
		behaviorPage = new BehaviorPage(doc, model);
		physicsPage = new PhysicsPage(this, model.getBodyDef(), model);

		addPage(APPEARANCE, appearancePage);
		addPage(BEHAVIORS, behaviorPage);
		addPage(EVENTS, eventsPage);
		addPage(COLLISION, collisionPage);
		addPage(PHYSICS, physicsPage);
		layOutPages(APPEARANCE);
	}

	/**
	 * Shows one of the pages (APPEARANCE, BEHAVIORS, EVENTS, COLLISION, PHYSICS); the collision
	 * page is brought up to date first.
	 */
	@Override
	public void showPage(String page)
	{
		if(COLLISION.equals(page))
		{
			collisionPage.refresh();
		}
		super.showPage(page);
	}

	public CollisionPage getCollisionPage()
	{
		return collisionPage;
	}

	public BehaviorPage getBehaviorPage()
	{
		return behaviorPage;
	}

	@Override
	protected int getEventSnippetID()
	{
		return model.getEventSnippetID();
	}

	@Override
	protected void setEventSnippetID(int ID)
	{
		model.setEventSnippetID(ID);
	}

	@Override
	public void flushResourceData()
	{
		appearancePage.save();
		physicsPage.save();
		behaviorPage.save();
	}

	@Override
	public void close()
	{
		appearancePage.dispose();
		behaviorPage.dispose();
		physicsPage.dispose();
		removeAll();
	}
}
