/*
 * Stores whole numbers as Integer. It coerces other numbers, and text that passes the int code
 * input's check, falling back to 0. The text editor inherited from ValueAT rejects typed text
 * through the same check.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;

/**
 * Whole numbers (Haxe Int), kept as Integer. They are numbers too.
 */
public class IntAT extends ValueAT
{
	public IntAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	protected AttributeType getHxSuperclass()
	{
		// NUMBER is named as the Haxe superclass, linking this type to the number type.
		return HaxeAttributeTypes.NUMBER;
	}
	
	@Override
	public Object getInitializationValue()
	{
		return 0;
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		// Other numbers are cut toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
		if(value instanceof Number n)
			return n.intValue();
		// Text is trimmed before parsing because Integer.parseInt does not accept surrounding
		// spaces.
		if(value instanceof String s && isValidText(s))
			return Integer.parseInt(s.trim());
		return 0;
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	protected boolean isValidText(String text)
	{
		return FieldInputTypes.CODE_INPUT_INT.verify(text);
	}
}
