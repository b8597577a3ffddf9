package callera.core.api.datatypes.properties;

/**
 * Names one typed entry of a {@link DataTypeProperties}. Keys compare by identity, so two keys
 * with the same name stay apart.
 */
public final class PropertyKey<T>
{
	private final String name;

	public PropertyKey(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
