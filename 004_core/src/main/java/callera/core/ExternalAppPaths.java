package callera.core;

import java.io.File;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

/**
 * Where the outside tools and runtimes the program uses (its components, named like
 * "tools/ios-deploy" or "runtimes/nodejs") are installed: in the install folder, or in the
 * global app cache where DefaultComponents puts them.
 */
public final class ExternalAppPaths
{
	private ExternalAppPaths()
	{
	}

	/**
	 * @return the absolute path of the component, or null when it is not installed
	 */
	public static String getPath(String component)
	{
		for(LocationProvider.LocationKey root : new LocationProvider.LocationKey[] { Locations.INSTALL_FOLDER, Locations.CALLERA_GLOBALAPPCACHE })
		{
			File f = LocationProvider.DefaultLocations.getFile(root, component.split("/"));
			if(f.exists())
			{
				return f.getAbsolutePath();
			}
		}
		return null;
	}

	public static boolean hasPath(String component)
	{
		return getPath(component) != null;
	}
}
