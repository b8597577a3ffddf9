package callera.core.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * The projects that are open, and the active one (the last opened that is still open).
 */
public final class ProjectManager
{
	private ProjectManager()
	{
	}

	private static final List<IProject> opened = new ArrayList<>();
	private static IProject active;

	/**
	 * Opens a project and makes it the active one.
	 */
	public static synchronized void openProject(IProject project)
	{
		if(!opened.contains(project))
		{
			opened.add(project);
		}
		active = project;
	}

	/**
	 * Closes a project. When it was the active one, the last opened of the others becomes active.
	 */
	public static synchronized void closeProject(IProject project)
	{
		opened.remove(project);
		if(active == project)
		{
			active = opened.isEmpty() ? null : opened.get(opened.size() - 1);
		}
	}

	public static synchronized IProject getActiveProject()
	{
		return active;
	}

	/**
	 * The active project.
	 */
	public static synchronized IProject getProject()
	{
		return active;
	}

	public static synchronized List<IProject> getOpenedProjects()
	{
		return new ArrayList<>(opened);
	}

	public static synchronized boolean noProjectOpened()
	{
		return active == null;
	}
}
