package callera.app.center;

import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;

/**
 * A listing of one resource, always selected: actions bound to it act on that resource.
 */
public class SingleResourceListing implements ResourceListing
{
	private Resource resource;

	public SingleResourceListing(Resource resource)
	{
		this.resource = resource;
	}

	@Override
	public Resource getSelected()
	{
		return resource;
	}

	@Override
	public void setSelected(Resource r)
	{
		resource = r;
	}

	@Override
	public Pack getPack()
	{
		return null;
	}
}
