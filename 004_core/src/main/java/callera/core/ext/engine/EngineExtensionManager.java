package callera.core.ext.engine;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import callera.core.api.tasks.Task;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;

/**
 * The engine extensions in one folder: a subfolder each, or a "NAME.extension" file that holds
 * the path of the extension's folder.
 */
public class EngineExtensionManager
{
	private static final Logger log = Logger.getLogger(EngineExtensionManager.class);

	private final File folder;
	private final Map<String, EngineExtension> extensions = new LinkedHashMap<>();
	private boolean loaded;

	public EngineExtensionManager(File folder)
	{
		this.folder = folder;
	}

	/**
	 * Reads the folder unless it was read before.
	 */
	public synchronized void load(Task task)
	{
		if(!loaded)
		{
			reload(task);
		}
	}

	/**
	 * Reads the folder again; a null task cannot cancel it.
	 */
	public synchronized void reload(Task task)
	{
		loaded = true;
		extensions.clear();
		File[] entries = folder.listFiles();
		if(entries == null)
		{
			return;
		}
		java.util.Arrays.sort(entries);
		for(File f : entries)
		{
			if(task != null)
			{
				task.returnIfCanceled();
			}
			try
			{
				File extFolder = f;
				if(f.isFile() && f.getName().endsWith(".extension"))
				{
					extFolder = new File(Files.readString(f.toPath(), StandardCharsets.UTF_8).trim());
				}
				if(!extFolder.isDirectory())
				{
					continue;
				}
				EngineExtension ext = new EngineExtension(extFolder);
				extensions.put(ext.getID(), ext);
			}
			catch(IOException e)
			{
				log.error("Could not read the engine extension " + f, e);
			}
		}
	}

	/**
	 * The extensions by ID; the folder is read first unless it was read before.
	 */
	public synchronized Map<String, EngineExtension> getExtensions()
	{
		if(!loaded)
		{
			reload(null);
		}
		return new LinkedHashMap<>(extensions);
	}

	/**
	 * Makes every extension here count as an engine dependency that is met.
	 */
	public void bindDependencyManager(Task task, ExtensionDependencyManager dependencyManager)
	{
		for(EngineExtension ext : getExtensions().values())
		{
			task.returnIfCanceled();
			dependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.ENGINE, ext.getID(), ext.getVersion()));
		}
	}
}
