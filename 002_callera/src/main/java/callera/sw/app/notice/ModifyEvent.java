package callera.sw.app.notice;

import callera.core.lib.resource.Resource;

/**
 * A resource was changed outside its own editor.
 */
public class ModifyEvent extends Event
{
	public ModifyEvent(Resource resource)
	{
		super(resource);
	}
}
