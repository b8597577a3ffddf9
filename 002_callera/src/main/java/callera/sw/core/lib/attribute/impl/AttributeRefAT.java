package callera.sw.core.lib.attribute.impl;

import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * The name of an attribute of a behavior.
 */
public class AttributeRefAT extends TextAT
{
	public AttributeRefAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
}
