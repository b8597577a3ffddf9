package callera.sw.core.lib.attribute.impl;

import java.util.List;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Anything (Haxe Dynamic). Typed numbers, true, false and null are written as they are, other
 * text as a string.
 */
public class ObjectAT extends AttributeType
{
	public ObjectAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public String toHaxeLiteral(String text)
	{
		String t = text.trim();
		if(t.matches("-?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?|true|false|null"))
			return t;
		return quote(text);
	}
}
