package callera.core.api.struct;

import java.util.HashMap;

import callera.core.util.ParsingHelper;

/**
 * A map of named values of any type. The fetchers also accept a value stored as text, as read
 * from a file, and give the default when the value is missing or can't be read.
 */
public class ObjectMap extends HashMap<String, Object>
{
	public String fetchString(String key, String defaultValue)
	{
		Object value = get(key);
		return value != null ? String.valueOf(value) : defaultValue;
	}

	public int fetchInt(String key, int defaultValue)
	{
		Object value = get(key);
		if (value instanceof Number n)
			return n.intValue();
		return value != null ? ParsingHelper.parseInt(String.valueOf(value), defaultValue) : defaultValue;
	}

	public boolean fetchBool(String key, boolean defaultValue)
	{
		Object value = get(key);
		if (value instanceof Boolean b)
			return b;
		return value != null ? ParsingHelper.parseBool(String.valueOf(value), defaultValue) : defaultValue;
	}
}
