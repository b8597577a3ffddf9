package callera.core.datatypes;

import java.util.function.Predicate;

import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.PropertyKey;

public class StringType extends DataType<String>
{
	/**
	 * Text the editor accepts; it takes precedence over {@link #REGEX}.
	 */
	public static final PropertyKey<Predicate<String>> VERIFIER = new PropertyKey<>("verifier");
	/**
	 * A pattern the whole text must match.
	 */
	public static final PropertyKey<String> REGEX = new PropertyKey<>("regex");
}
