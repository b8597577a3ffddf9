package callera.core.api.datatypes.properties;

import java.util.HashMap;

/**
 * The options a data editor is built with, each stored under its typed key.
 */
public class DataTypeProperties
{
	private final HashMap<PropertyKey<?>, Object> values = new HashMap<>();

	/**
	 * @return the value put under the key, or null if none was put
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(PropertyKey<T> key)
	{
		return (T) values.get(key);
	}

	public <T> void put(PropertyKey<T> key, T value)
	{
		values.put(key, value);
	}

	public boolean containsKey(PropertyKey<?> key)
	{
		return values.containsKey(key);
	}
}
