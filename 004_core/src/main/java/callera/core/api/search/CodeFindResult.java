package callera.core.api.search;

import callera.core.lib.resource.Resource;

/**
 * A place in a project's code that a search found.
 */
public interface CodeFindResult
{
	/**
	 * The resource (such as a snippet) the code is in.
	 */
	Resource getResource();

	/**
	 * Where in the resource's code, in the form that kind of code uses.
	 */
	Object getLocation();
}
