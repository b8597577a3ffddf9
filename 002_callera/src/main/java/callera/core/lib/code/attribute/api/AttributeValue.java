package callera.core.lib.code.attribute.api;

import callera.core.lib.IProject;

/**
 * The values of an attribute type.
 */
public interface AttributeValue
{
	/**
	 * The value a new variable of the type starts with.
	 */
	Object getInitializationValue();
	
	/**
	 * The value as the type keeps it: converted where it can be, else the initialization value.
	 */
	Object verifiedValue(Object value);
	
	/**
	 * The value as a Haxe expression.
	 */
	String getDefaultValueHx(IProject project, Object value);
}
