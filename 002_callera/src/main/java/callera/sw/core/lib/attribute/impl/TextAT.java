/*
 * Stores text as String. It writes the text to Haxe as a quoted literal through toHaxeLiteral,
 * which ValueAT's getDefaultValueHx calls. The name types and DropdownAT build on it.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * A type whose values are text.
 */
public class TextAT extends ValueAT
{
	public TextAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		return "";
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		// null becomes empty text; any other object becomes its toString.
		return value == null ? "" : value.toString();
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		// Saved text is taken exactly as it is, with no trimming or check.
		return s;
	}
	
	@Override
	public String toHaxeLiteral(String text)
	{
		return quote(text);
	}
}
