/*
 * Scans the extensions folder into wrappers keyed by extension ID, then activates those that are
 * enabled and whose dependencies are met, instantiating each main class through its wrapper. A
 * saved properties file records which extensions are enabled. The usual order is
 * updateExtensionClassLoader, then loadExtensions, with unloadExtensions to tear everything down.
 * Each activated extension is also registered as an available toolset in the bound dependency
 * manager, so later extensions can depend on it.
 */
package callera.core.ext;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.log4j.Logger;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.api.struct.NotifierMap;
import callera.core.api.tasks.Task;
import callera.core.ext.app.AppExtension;
import callera.core.lib.IProject;

/**
 * Finds the toolset extensions in the extensions folder (one folder each, with an info file and
 * jars), loads each enabled one whose dependencies are met with a class loader of its own, and
 * keeps the active ones.
 */
public class ExtensionManager
{
	private static final Logger log = Logger.getLogger(ExtensionManager.class);

	private static final String STATUS_FILE = "extensions-enabled.txt";

	/**
	 * Every extension found, active or not, in folder listing order; active keys normally have an
	 * entry here.
	 */
	private final Map<String, ExtensionWrapper> extensions = new LinkedHashMap<>();
	private final NotifierMap<String, AppExtension> active = new NotifierMap.Wrapper<>(new LinkedHashMap<>());
	/**
	 * While this is null, dependencies are not checked and loaded extensions are not registered
	 * anywhere.
	 */
	private ExtensionDependencyManager dependencyManager;

	public void bindDependencyManager(ExtensionDependencyManager dependencyManager)
	{
		this.dependencyManager = dependencyManager;
	}

	private static File getFolder()
	{
		return new File(LocationProvider.DefaultLocations.getLocation(Locations.WS_EXTENSIONS));
	}

	private static File getStatusFile()
	{
		return new File(LocationProvider.DefaultLocations.getLocation(Locations.WS_PREFS), STATUS_FILE);
	}

	/**
	 * Looks through the extensions folder again. Extensions that are not active get a new class
	 * loader, so replaced jars are read afresh; folders that are gone are dropped, unless their
	 * extension is active.
	 */
	public synchronized void updateExtensionClassLoader(Task task)
	{
		Properties status = readStatus();
		Map<String, ExtensionWrapper> found = new LinkedHashMap<>();
		// listFiles gives null when the folder is missing or unreadable; then nothing is found,
		// and the loop below keeps only active extensions.
		File[] folders = getFolder().listFiles(File::isDirectory);
		if(folders != null)
		{
			for(File folder : folders)
			{
				task.returnIfCanceled();
				// ExtensionInfo.read can cope without an info file, but here a folder without one
				// is not counted as an extension.
				if(!new File(folder, ExtensionInfo.INFO_FILE).exists())
				{
					continue;
				}
				try
				{
					ExtensionInfo info = ExtensionInfo.read(folder);
					// An active extension keeps the wrapper, and so the class loader, that its
					// classes came from.
					if(active.containsKey(info.getId()))
					{
						found.put(info.getId(), extensions.get(info.getId()));
						continue;
					}
					ExtensionWrapper w = new ExtensionWrapper(folder, info);
					// An ID that is missing from the status file counts as enabled.
					w.setEnabled(Boolean.parseBoolean(status.getProperty(info.getId(), "true")));
					found.put(info.getId(), w);
				}
				catch(IOException e)
				{
					log.error("Could not read the extension in " + folder, e);
				}
			}
		}
		// An old wrapper that is not carried over gets its loader closed. For example, if inactive
		// "a" is still on disk, found holds a new wrapper, so the old one is closed; if active "b"
		// is still on disk, found holds the same wrapper, so it is not closed.
		for(ExtensionWrapper old : extensions.values())
		{
			String oldId = old.getInfo().getId();
			if(active.containsKey(oldId) && !found.containsKey(oldId))
			{
				found.put(oldId, old);
			}
			else if(found.get(oldId) != old)
			{
				close(old);
			}
		}
		extensions.clear();
		extensions.putAll(found);
	}

	/**
	 * Activates every enabled extension that is not active yet and whose dependencies are met.
	 */
	public synchronized void loadExtensions(Task task)
	{
		boolean loaded = false;
		for(ExtensionWrapper w : extensions.values())
		{
			task.returnIfCanceled();
			ExtensionInfo info = w.getInfo();
			String main = info.get("main", "");
			// This pass skips extensions that are disabled, already active, or have no main class.
			if(!w.isEnabled() || active.containsKey(info.getId()) || main.isEmpty())
			{
				continue;
			}
			// The loop goes on after the first unmet dependency, so every missing one is logged.
			boolean met = true;
			try
			{
				for(ExtensionDependency dep : info.getDependencies())
				{
					if(dependencyManager != null && !dependencyManager.isSatisfied(dep))
					{
						log.warn("Extension " + info.getId() + " is not loaded: it needs " + dep.type + " " + dep);
						met = false;
					}
				}
			}
			catch(RuntimeException e)
			{
				log.error("Could not read the dependencies of the extension " + info.getId(), e);
				met = false;
			}
			if(!met)
			{
				continue;
			}
			try
			{
				AppExtension ext = w.instantiate(main, AppExtension.class);
				// It is added to active and to the dependency manager before onActivate runs, so
				// extensions that depend on it can load after it.
				active.put(info.getId(), ext);
				loaded = true;
				if(dependencyManager != null)
				{
					dependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.TOOLSET, info.getId(), info.getVersion()));
				}
				ext.tryExtensionCall(null, (e, unused) -> e.onActivate());
			}
			catch(ReflectiveOperationException | IOException | LinkageError | ClassCastException e)
			{
				log.error("Could not load the extension " + info.getId() + " (" + main + ")", e);
			}
		}
		// Repeats while a pass loads something. If A needs B and A comes first, pass one loads B,
		// pass two loads A, and pass three loads nothing and stops.
		if(loaded)
		{
			loadExtensions(task);
		}
	}

	/**
	 * Unloads every active extension, after calling its onUnload hook.
	 */
	public synchronized void unloadExtensions()
	{
		// Every extension's onUnload runs before any is removed, so all are still active during
		// the hooks.
		tryCallHook(AppExtension::onUnload);
		Iterator<Map.Entry<String, AppExtension>> it = active.entrySet().iterator();
		while(it.hasNext())
		{
			String id = it.next().getKey();
			it.remove();
			if(dependencyManager != null)
			{
				dependencyManager.remove(ExtensionDependency.Type.TOOLSET, id);
			}
			// The wrapper stays in extensions; only its loader is closed.
			ExtensionWrapper w = extensions.get(id);
			if(w != null)
			{
				close(w);
			}
		}
	}

	private static void close(ExtensionWrapper w)
	{
		try
		{
			w.closeClassLoader();
		}
		catch(IOException e)
		{
			log.warn("Could not close the class loader of " + w.getInfo().getId(), e);
		}
	}

	/**
	 * A missing or unreadable file gives empty properties, so every extension counts as enabled.
	 */
	private Properties readStatus()
	{
		Properties p = new Properties();
		File f = getStatusFile();
		if(f.exists())
		{
			try(Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8))
			{
				p.load(r);
			}
			catch(IOException e)
			{
				log.error("Could not read " + f, e);
			}
		}
		return p;
	}

	/**
	 * Writes which extensions are enabled, for the next start.
	 */
	public synchronized void saveExtensionStatus()
	{
		// Starts from the stored file, so entries for extensions whose folders are gone are kept.
		Properties p = readStatus();
		for(ExtensionWrapper w : extensions.values())
		{
			p.setProperty(w.getInfo().getId(), String.valueOf(w.isEnabled()));
		}
		File f = getStatusFile();
		f.getParentFile().mkdirs();
		try(Writer wr = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8))
		{
			p.store(wr, null);
		}
		catch(IOException e)
		{
			log.error("Could not write " + f, e);
		}
	}

	/**
	 * The extensions found, active or not, by ID.
	 */
	public synchronized Map<String, ExtensionWrapper> getExtensions()
	{
		return new LinkedHashMap<>(extensions);
	}

	public NotifierMap<String, AppExtension> getActiveExtensions()
	{
		return active;
	}

	/**
	 * Calls a hook on every active extension; what one throws is logged.
	 */
	public void tryCallHook(Consumer<AppExtension> hook)
	{
		// The hook runs over a snapshot array, so a hook that changes active does not disturb the
		// loop.
		for(AppExtension e : active.values().toArray(new AppExtension[0]))
		{
			e.tryExtensionCall(null, (ext, unused) -> hook.accept(ext));
		}
	}

	public void tryCallHook(IProject project, BiConsumer<AppExtension, IProject> hook)
	{
		for(AppExtension e : active.values().toArray(new AppExtension[0]))
		{
			e.tryExtensionCall(project, hook);
		}
	}

	/**
	 * Makes the per-project part of every active extension that has one.
	 */
	public synchronized Map<String, GameExtension> createGameExtensions(IProject project)
	{
		Map<String, GameExtension> map = new LinkedHashMap<>();
		// Looks up each active ID in extensions, whose entry holds the gameExtension class name
		// and the class loader.
		for(String id : active.keySet())
		{
			ExtensionWrapper w = extensions.get(id);
			String cls = w.getInfo().get("gameExtension", "");
			if(cls.isEmpty())
			{
				continue;
			}
			try
			{
				GameExtension ge = w.instantiate(cls, GameExtension.class);
				ge.setProject(project);
				map.put(id, ge);
			}
			catch(ReflectiveOperationException | IOException | LinkageError | ClassCastException e)
			{
				log.error("Could not make the game extension of " + id + " (" + cls + ")", e);
			}
		}
		return map;
	}
}
