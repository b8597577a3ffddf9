/*
 * Base of issues tied to a single resource; subclasses give the details, and the breadcrumb
 * leading to the issue holds just that resource.
 */
package callera.core.lib.resource.error;

import java.util.List;

import callera.core.issues.Issue;
import callera.core.lib.resource.Resource;

/**
 * An issue in one resource of the project.
 */
public abstract class ResourceError implements Issue
{
	public final Resource resource;

	protected ResourceError(Resource resource)
	{
		this.resource = resource;
	}

	@Override
	public List<Object> getBreadcrumb()
	{
		return List.of(resource);
	}
}
