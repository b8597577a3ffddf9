/*
 * Holds one search hit as a fixed pair: the resource the code is in and the location object, both
 * returned exactly as given.
 */
package callera.core.api.search;

import callera.core.lib.resource.Resource;

public class DefaultCodeFindResult implements CodeFindResult
{
	private final Resource resource;
	private final Object location;

	public DefaultCodeFindResult(Resource resource, Object location)
	{
		this.resource = resource;
		this.location = location;
	}

	@Override
	public Resource getResource()
	{
		return resource;
	}

	@Override
	public Object getLocation()
	{
		return location;
	}
}
