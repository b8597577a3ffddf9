package callera.core.datatypes;

/**
 * The built-in data types.
 */
public final class Types
{
	private Types() {}

	public static final StringType _String = new StringType();
}
