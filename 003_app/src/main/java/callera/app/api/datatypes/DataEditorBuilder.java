package callera.app.api.datatypes;

import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;

/**
 * Gathers the properties of one field's editor. A new builder starts with its defaults.
 */
public abstract class DataEditorBuilder implements PropertyBuilder
{
	protected final DataTypeProperties props = new DataTypeProperties();

	protected DataEditorBuilder()
	{
		setDefaults();
	}

	protected abstract void setDefaults();

	@Override
	public <T> void putProp(PropertyKey<T> key, T value)
	{
		props.put(key, value);
	}
}
