package callera.core.api.config;

import callera.core.Config;

/**
 * A typed setting. The id is the name stored in preference files; the data type is set by Config
 * from the declaring field's type argument.
 */
public class ConfigKey<T>
{
	public final String id;
	private final T defaultValue;
	private Class<T> dataType;

	public ConfigKey(String id)
	{
		this(id, null);
	}

	public ConfigKey(String id, T defaultValue)
	{
		this.id = id;
		this.defaultValue = defaultValue;
	}

	@SuppressWarnings("unchecked")
	public void loadType(Class<?> dataType)
	{
		this.dataType = (Class<T>) dataType;
	}

	public Class<T> getDataType()
	{
		return dataType;
	}

	public T getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * The value a key without a stored value reads as: false, 0 or "", and null for other types.
	 */
	public T getDefaultValueForType()
	{
		Object value = null;
		if (dataType == Boolean.class)
			value = Boolean.FALSE;
		else if (dataType == Integer.class)
			value = 0;
		else if (dataType == String.class)
			value = "";
		return dataType == null ? null : dataType.cast(value);
	}

	/**
	 * Reads the key's value from its text form. A number that can't be read gives the default.
	 */
	public T parse(String text)
	{
		if (dataType == Boolean.class)
			return dataType.cast(Boolean.valueOf(text.trim()));
		if (dataType == Integer.class)
		{
			try
			{
				return dataType.cast(Integer.valueOf(text.trim()));
			}
			catch (NumberFormatException e)
			{
				return defaultValue;
			}
		}
		return dataType.cast(text);
	}

	public T get()
	{
		return Config.instance().get(this);
	}

	/**
	 * The stored value, or the given one while none is stored.
	 */
	public T getOrDefault(T defaultValue)
	{
		return Config.instance().get(this, defaultValue);
	}

	public void set(T value)
	{
		Config.instance().put(this, value);
	}
}
