package callera.core.issues;

import java.util.List;

import callera.core.lib.IProject;

/**
 * An issue with the project as a whole rather than with one of its resources.
 */
public abstract class ProjectIssue implements Issue
{
	private final IProject project;

	protected ProjectIssue(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}

	@Override
	public List<Object> getBreadcrumb()
	{
		return List.of(project);
	}
}
