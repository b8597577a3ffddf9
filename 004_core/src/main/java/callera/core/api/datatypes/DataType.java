package callera.core.api.datatypes;

import callera.core.api.datatypes.properties.PropertyKey;

/**
 * A kind of value the property sheets edit. The properties of a field name the editor it uses.
 */
public abstract class DataType<T>
{
	/**
	 * The id of the editor that edits a field of this type.
	 */
	public static final PropertyKey<String> EDITOR = new PropertyKey<>("editor");
}
