/*
 * Stores lists as java.util.List, with a new empty ArrayList for anything else. CollectionAT turns
 * them into MBS objects and Haxe array literals.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.ArrayList;
import java.util.List;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Lists of values, kept as java.util.List.
 */
public class ListAT extends CollectionAT
{
	public ListAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		return new ArrayList<>();
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		// A list is returned as the same object, not a copy, so changes made to it show in the
		// stored value.
		return value instanceof List<?> l ? l : new ArrayList<>();
	}
}
