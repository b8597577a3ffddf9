/*
 * Stores numbers as Double. It coerces other numbers, and text accepted by the number code input's
 * check, and gives 0.0 for anything else. Parsing, the MBS value and ValueAT's text editor all go
 * through verifiedValue or that same check.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Numbers (Haxe Float), kept as Double.
 */
public class NumberAT extends ValueAT
{
	public NumberAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		return 0.0;
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		// Integers are widened, so 3 is stored as 3.0 and its saved text is "3.0".
		if(value instanceof Number n)
			return n.doubleValue();
		// The text is trimmed before parsing, so it is read without the spaces around it.
		if(value instanceof String s && isValidText(s))
			return Double.parseDouble(s.trim());
		return 0.0;
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	protected boolean isValidText(String text)
	{
		return FieldInputTypes.CODE_INPUT_NUMBER.verify(text);
	}
}
