package callera.app.api.datatypes;

import callera.core.api.datatypes.properties.PropertyKey;

/**
 * Collects the properties an editor is built with.
 */
public interface PropertyBuilder
{
	<T> void putProp(PropertyKey<T> key, T value);
}
