package callera.core.ext;

import callera.core.lib.IProject;

/**
 * The per-project part of a toolset extension, made for each project that uses it.
 */
public abstract class GameExtension extends BaseExtension
{
	private IProject project;

	final void setProject(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return project;
	}

	/**
	 * Called before the project is built; does nothing unless overridden.
	 */
	public void onGameBuild()
	{
	}
}
