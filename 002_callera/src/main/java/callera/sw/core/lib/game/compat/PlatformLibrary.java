package callera.sw.core.lib.game.compat;

import java.io.File;

/**
 * An outside library a game links into its builds for one platform, as older games listed them.
 * The library file is copied into the game's libraries folder when the game is saved.
 */
public class PlatformLibrary
{
	private final int ID;
	private final String name;
	private File libraryFile;
	private final String fileName;
	private final String type;
	private final String importList;

	/**
	 * @param libraryFile where the library lies now; null while it is only named by fileName
	 * @param type the platform, "Flash" or "iOS"
	 * @param importList the classes to import, as one string
	 */
	public PlatformLibrary(int ID, String name, File libraryFile, String fileName, String type, String importList)
	{
		this.ID = ID;
		this.name = name;
		this.libraryFile = libraryFile;
		this.fileName = fileName;
		this.type = type;
		this.importList = importList;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public File getLibraryFile()
	{
		return libraryFile;
	}

	public void setLibraryFile(File libraryFile)
	{
		this.libraryFile = libraryFile;
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getType()
	{
		return type;
	}

	public String getImportList()
	{
		return importList;
	}
}
