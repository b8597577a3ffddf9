package callera.sw.core.ext;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.ext.engine.EngineExtensionManager;

/**
 * The engine extensions that come with the install, in its "engine-extensions" folder; the engine
 * itself, "com.callera", is one of them.
 */
public class CoreEngineExtensionManager extends EngineExtensionManager
{
	public CoreEngineExtensionManager()
	{
		super(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "engine-extensions"));
	}
}
