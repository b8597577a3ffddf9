package callera.core.ext.engine;

import callera.core.lib.IProject;

/**
 * An engine extension as one project uses it.
 */
public abstract class ExtensionInstance
{
	private final IProject project;
	private final EngineExtension extension;

	protected ExtensionInstance(IProject project, EngineExtension extension)
	{
		this.project = project;
		this.extension = extension;
	}

	public IProject getProject()
	{
		return project;
	}

	public EngineExtension getEngineExtension()
	{
		return extension;
	}

	public String getExtensionID()
	{
		return extension.getID();
	}

	/**
	 * The extension's implementation of a service, or null when it has none.
	 */
	public ExtensionServices.ExtensionService findService(String id)
	{
		for(ExtensionServices.ExtensionService s : extension.getServices())
		{
			if(s.id().equals(id))
			{
				return s;
			}
		}
		return null;
	}

	/**
	 * Lets go of what the instance holds when the project stops using it; nothing unless
	 * overridden.
	 */
	public void dispose()
	{
	}
}
