package callera.core.ext;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * A toolset extension found in a folder: its info, its own class loader over the folder's jars,
 * and whether it is enabled.
 */
public class ExtensionWrapper
{
	private final File folder;
	private final ExtensionInfo info;
	private URLClassLoader loader;
	private boolean enabled = true;

	ExtensionWrapper(File folder, ExtensionInfo info)
	{
		this.folder = folder;
		this.info = info;
	}

	public ExtensionInfo getInfo()
	{
		return info;
	}

	public File getFolder()
	{
		return folder;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * The class loader over every jar in the folder (and the folder itself), made on first use.
	 */
	synchronized ClassLoader getClassLoader() throws MalformedURLException
	{
		if(loader == null)
		{
			List<URL> urls = new ArrayList<>();
			urls.add(folder.toURI().toURL());
			File[] jars = folder.listFiles((d, n) -> n.endsWith(".jar"));
			if(jars != null)
			{
				for(File jar : jars)
				{
					urls.add(jar.toURI().toURL());
				}
			}
			loader = new URLClassLoader("extension-" + info.getId(), urls.toArray(new URL[0]), ExtensionWrapper.class.getClassLoader());
		}
		return loader;
	}

	/**
	 * Makes an instance of a class of the extension, a subclass of the given one.
	 */
	<T extends BaseExtension> T instantiate(String className, Class<T> base) throws ReflectiveOperationException, MalformedURLException
	{
		T ext = Class.forName(className, true, getClassLoader()).asSubclass(base).getDeclaredConstructor().newInstance();
		ext.init(info, folder);
		return ext;
	}

	synchronized void closeClassLoader() throws IOException
	{
		if(loader != null)
		{
			loader.close();
			loader = null;
		}
	}
}
