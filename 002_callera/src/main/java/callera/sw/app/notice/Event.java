package callera.sw.app.notice;

import callera.core.lib.resource.Resource;

/**
 * A change the workspace passes on to every open editor (Workspace.broadcastEvent).
 */
public abstract class Event
{
	private final Resource resource;

	protected Event(Resource resource)
	{
		this.resource = resource;
	}

	/**
	 * The resource the change is about, or null for a change of the whole game.
	 */
	public Resource getResource()
	{
		return resource;
	}
}
