package callera.core.lib;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registry of resource types, in the order they were registered.
 */
public final class ResourceTypes
{
	private ResourceTypes()
	{
	}

	private static final List<ResourceType> types = new CopyOnWriteArrayList<>();

	/**
	 * Adds a type; registering a type with an ID already present replaces the old one.
	 */
	public static void register(ResourceType type)
	{
		types.removeIf(t -> t.getId().equals(type.getId()));
		types.add(type);
	}

	public static List<ResourceType> getTypes()
	{
		return new ArrayList<>(types);
	}

	/**
	 * @return the type with the given ID, or null
	 */
	public static ResourceType getTypeByName(String id)
	{
		for(ResourceType t : types)
		{
			if(t.getId().equals(id))
			{
				return t;
			}
		}
		return null;
	}

	/**
	 * @return the type whose resources are of the given class (or a subclass of it), or null
	 */
	static ResourceType getTypeByClass(Class<?> cls)
	{
		for(ResourceType t : types)
		{
			if(t.getResourceClass() == cls)
			{
				return t;
			}
		}
		for(ResourceType t : types)
		{
			if(cls.isAssignableFrom(t.getResourceClass()))
			{
				return t;
			}
		}
		return null;
	}
}
