package callera.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.tasks.Task;
import callera.core.io.ArchiveHelper;

/**
 * Installs the components the program comes with (see ExternalAppPaths): a component missing
 * from its place is unpacked into the global app cache from the archive the install folder
 * ships for it, components/NAME.zip.
 */
public final class DefaultComponents
{
	private DefaultComponents()
	{
	}

	private static final Logger log = Logger.getLogger(DefaultComponents.class);

	private static File archiveOf(String component)
	{
		return LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "components", component + ".zip");
	}

	/**
	 * Installs the missing components whose archives are at hand, without a task; a component
	 * that cannot be installed is logged and stays missing.
	 *
	 * @return whether every component is installed
	 */
	public static boolean checkComponents(String... components)
	{
		boolean all = true;
		for(String c : components)
		{
			if(ExternalAppPaths.hasPath(c))
			{
				continue;
			}
			File zip = archiveOf(c);
			File dest = LocationProvider.DefaultLocations.getFile(Locations.CALLERA_GLOBALAPPCACHE, c.split("/"));
			try
			{
				if(!zip.exists())
				{
					throw new FileNotFoundException(zip.getPath());
				}
				ArchiveHelper.extract(zip.toPath(), dest.toPath());
			}
			catch(IOException e)
			{
				log.warn("Component " + c + " is not installed and could not be installed: " + e.getMessage());
				all = false;
			}
		}
		return all;
	}

	/**
	 * Installs the missing components in a task; the task fails when one cannot be installed.
	 */
	public static void requestComponents(Task task, String... components)
	{
		for(String c : components)
		{
			task.returnIfCanceled();
			if(!checkComponents(c))
			{
				throw task.failWithError("Missing component", "The component " + c + " is not installed, and the install folder has no components/" + c + ".zip to install it from.");
			}
		}
	}
}
