package callera.sw.core.ext;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.ext.engine.EngineExtensionManager;

/**
 * The engine extensions the user installed into the workspace (Locations.WS_ENGINE_EXTENSIONS),
 * as folders or "NAME.extension" link files.
 */
public class WorkspaceEngineExtensionManager extends EngineExtensionManager
{
	public WorkspaceEngineExtensionManager()
	{
		super(LocationProvider.DefaultLocations.getFile(Locations.WS_ENGINE_EXTENSIONS));
	}
}
