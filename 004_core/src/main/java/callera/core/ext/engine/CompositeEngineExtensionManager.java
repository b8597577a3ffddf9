package callera.core.ext.engine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import callera.core.api.tasks.Task;

/**
 * The engine extensions of several managers together. For an ID found in more than one, the
 * manager given first wins.
 */
public class CompositeEngineExtensionManager extends EngineExtensionManager
{
	private final List<EngineExtensionManager> managers;

	private CompositeEngineExtensionManager(List<EngineExtensionManager> managers)
	{
		super(null);
		this.managers = managers;
	}

	/**
	 * Loads each manager that is not loaded yet, and joins them.
	 */
	public static CompositeEngineExtensionManager createAndLoad(Task task, EngineExtensionManager... managers)
	{
		for(EngineExtensionManager m : managers)
		{
			m.load(task);
		}
		return new CompositeEngineExtensionManager(List.of(managers));
	}

	@Override
	public void load(Task task)
	{
		for(EngineExtensionManager m : managers)
		{
			m.load(task);
		}
	}

	@Override
	public void reload(Task task)
	{
		for(EngineExtensionManager m : managers)
		{
			m.reload(task);
		}
	}

	@Override
	public Map<String, EngineExtension> getExtensions()
	{
		Map<String, EngineExtension> map = new LinkedHashMap<>();
		for(EngineExtensionManager m : managers)
		{
			for(Map.Entry<String, EngineExtension> e : m.getExtensions().entrySet())
			{
				map.putIfAbsent(e.getKey(), e.getValue());
			}
		}
		return map;
	}
}
