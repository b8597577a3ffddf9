package callera.core.ext.engine;

import java.io.File;

/**
 * The engine extensions a project declares for itself, kept as folders or link files in its
 * cache; they come before every other source.
 */
public class DeclaredEngineExtensionManager extends EngineExtensionManager
{
	public DeclaredEngineExtensionManager(File folder)
	{
		super(folder);
	}
}
