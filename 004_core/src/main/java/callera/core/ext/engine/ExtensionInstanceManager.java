package callera.core.ext.engine;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.apache.log4j.Logger;

import callera.core.SWC;
import callera.core.api.struct.NotifierMap;
import callera.core.api.tasks.Task;
import callera.core.ext.ExtensionDependency;
import callera.core.ext.ExtensionDependencyManager;
import callera.core.ext.ExtensionManager;
import callera.core.ext.GameExtension;
import callera.core.lib.IProject;

/**
 * The engine extensions of one project: which are enabled, and an instance of each enabled one
 * that is installed.
 */
public class ExtensionInstanceManager<T extends ExtensionInstance>
{
	private static final Logger log = Logger.getLogger(ExtensionInstanceManager.class);

	/**
	 * The record of one extension in the project file.
	 */
	public record ExtensionInstanceState(String id, boolean enabled, String version, String source) {}

	private final IProject project;
	private final EngineExtensionManager engines;
	private final ExtensionDependencyManager dependencyManager;
	private final BiFunction<IProject, EngineExtension, T> factory;
	private final Map<String, ExtensionInstanceWrapper> wrappers = new LinkedHashMap<>();
	private final NotifierMap<String, T> loaded = new NotifierMap.Wrapper<>(new LinkedHashMap<>());
	private Map<String, GameExtension> toolsetExtensions;

	public ExtensionInstanceManager(IProject project, EngineExtensionManager engines, ExtensionDependencyManager dependencyManager,
		BiFunction<IProject, EngineExtension, T> factory)
	{
		this.project = project;
		this.engines = engines;
		this.dependencyManager = dependencyManager;
		this.factory = factory;
	}

	/**
	 * Sets which extensions the project uses. An extension without a state is enabled when it is
	 * always enabled; an instance is made for each enabled one that is installed, and dropped for
	 * each that no longer is enabled.
	 */
	public synchronized void setExtensions(Task task, Map<String, ExtensionInstanceState> states)
	{
		Map<String, EngineExtension> available = engines.getExtensions();
		Map<String, ExtensionInstanceState> all = new LinkedHashMap<>(states);
		for(EngineExtension ext : available.values())
		{
			if(ext.isAlwaysEnabled())
			{
				all.put(ext.getID(), new ExtensionInstanceState(ext.getID(), true, ext.getVersion().toString(), ""));
			}
		}
		for(String id : loaded.keySet().toArray(new String[0]))
		{
			ExtensionInstanceState s = all.get(id);
			if(s == null || !s.enabled())
			{
				T old = loaded.remove(id);
				old.dispose();
				dependencyManager.remove(ExtensionDependency.Type.ENGINE, id);
			}
		}
		wrappers.clear();
		for(ExtensionInstanceState s : all.values())
		{
			task.returnIfCanceled();
			EngineExtension ext = available.get(s.id());
			T instance = loaded.get(s.id());
			if(s.enabled() && ext == null)
			{
				log.warn("Project " + project.getName() + " uses the engine extension " + s.id() + ", which is not installed.");
			}
			else if(s.enabled() && instance == null)
			{
				instance = factory.apply(project, ext);
				loaded.put(s.id(), instance);
				dependencyManager.add(new ExtensionDependency(ExtensionDependency.Type.ENGINE, ext.getID(), ext.getVersion()));
			}
			wrappers.put(s.id(), new ExtensionInstanceWrapper(s, instance));
		}
	}

	/**
	 * The instances of the enabled extensions that are installed, by ID.
	 */
	public NotifierMap<String, T> getLoadedEnabledExtensions()
	{
		return loaded;
	}

	/**
	 * The installed engine extension with the ID, or null.
	 */
	public EngineExtension getExtension(String id)
	{
		return engines.getExtensions().get(id);
	}

	public synchronized Map<String, ExtensionInstanceWrapper> getWrappers()
	{
		return new LinkedHashMap<>(wrappers);
	}

	/**
	 * The project's part of each active toolset extension that has one, made on first use.
	 */
	public synchronized Map<String, GameExtension> getActiveToolsetExtensions()
	{
		if(toolsetExtensions == null)
		{
			ExtensionManager manager = SWC.get(ExtensionManager.class);
			toolsetExtensions = manager == null ? new LinkedHashMap<>() : manager.createGameExtensions(project);
		}
		return toolsetExtensions;
	}

	/**
	 * Drops every instance.
	 */
	public synchronized void dispose()
	{
		for(T t : loaded.values())
		{
			t.dispose();
		}
		loaded.clear();
		wrappers.clear();
		toolsetExtensions = null;
	}
}
