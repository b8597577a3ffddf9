package callera.core.lib;

import java.io.File;
import java.nio.file.Path;

/**
 * The files of a project, all under its folder.
 */
public class ProjectLocations
{
	/**
	 * A place inside every project folder.
	 */
	public static final class Location
	{
		private final String[] path;

		public Location(String... path)
		{
			this.path = path;
		}
	}

	public static final Location CACHE = new Location(".cache");
	public static final Location EXTENSION_DATA = new Location("extension-data");
	public static final Location EXTRA_DATA = new Location("extras");
	public static final Location LOGO_FILE = new Location("logo.png");
	public static final Location LOGO_FILE_BIG = new Location("logo-big.png");

	private Path root;

	protected ProjectLocations(Path root)
	{
		this.root = root.toAbsolutePath().normalize();
	}

	public static ProjectLocations fromPath(String projectFolder)
	{
		return new ProjectLocations(Path.of(projectFolder));
	}

	/**
	 * The project lives in another folder from now on, as after it took a new name.
	 */
	public void moveTo(String projectFolder)
	{
		root = Path.of(projectFolder).toAbsolutePath().normalize();
	}

	/**
	 * The project folder.
	 */
	public File getFile()
	{
		return root.toFile();
	}

	public File getFile(String... path)
	{
		return resolve(root, path).toFile();
	}

	public File getFile(Location location, String... path)
	{
		return resolve(resolve(root, location.path), path).toFile();
	}

	public String getLocation()
	{
		return getFile().getPath();
	}

	public String getLocation(String... path)
	{
		return getFile(path).getPath();
	}

	public String getLocation(Location location, String... path)
	{
		return getFile(location, path).getPath();
	}

	private static Path resolve(Path p, String[] path)
	{
		for(String s : path)
		{
			p = p.resolve(s);
		}
		return p;
	}
}
