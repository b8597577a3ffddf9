package callera.core.lib.code.attribute.api;

import java.util.Map;

/**
 * Writes a value as one string, as in an XML attribute, and reads it back.
 */
public interface SimpleSerializer
{
	String valueToString(Object value, Map<String, Object> context);
	
	Object stringToValue(String s, Map<String, Object> context);
}
