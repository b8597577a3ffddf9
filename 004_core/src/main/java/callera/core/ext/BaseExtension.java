package callera.core.ext;

import java.io.File;

/**
 * The class a toolset extension's main class extends. The extension manager gives it its info
 * and folder before anything else is called.
 */
public abstract class BaseExtension
{
	private ExtensionInfo info;
	private File folder;

	final void init(ExtensionInfo info, File folder)
	{
		this.info = info;
		this.folder = folder;
	}

	public ExtensionInfo getInfo()
	{
		return info;
	}

	/**
	 * The folder the extension was loaded from.
	 */
	public File getFolder()
	{
		return folder;
	}
}
