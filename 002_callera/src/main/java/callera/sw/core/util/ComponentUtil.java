package callera.sw.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import callera.core.ExternalAppPaths;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

/**
 * The components (outside tools and runtimes, see ExternalAppPaths) the install comes with.
 */
public final class ComponentUtil
{
	private ComponentUtil()
	{
	}

	/**
	 * Fills the folder with a link to each installed component, at the component's name (such as
	 * "tools/ios-deploy"), so they can all be found in one place wherever each is installed. The
	 * components are those the install ships an archive of, components/NAME.zip; the links of an
	 * earlier call are replaced.
	 */
	public static void gatherComponentLinks(Path folder) throws IOException
	{
		File archives = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_FOLDER, "components");
		List<String> names = new ArrayList<>();
		if(archives.isDirectory())
		{
			for(File zip : FileUtils.listFiles(archives, new String[] {"zip"}, true))
			{
				names.add(FilenameUtils.separatorsToUnix(FilenameUtils.removeExtension(archives.toPath().relativize(zip.toPath()).toString())));
			}
		}

		Files.createDirectories(folder);
		for(String name : names)
		{
			String path = ExternalAppPaths.getPath(name);
			if(path == null)
			{
				continue;
			}
			Path link = folder.resolve(name);
			Files.createDirectories(link.getParent());
			Files.deleteIfExists(link);
			Files.createSymbolicLink(link, Path.of(path));
		}
	}
}
