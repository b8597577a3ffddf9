/*
 * Stores maps as java.util.Map, with a new empty LinkedHashMap for anything else. CollectionAT
 * writes them to MBS and as Haxe map literals.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Maps from text to values, kept as a java.util.Map.
 */
public class MapAT extends CollectionAT
{
	public MapAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		// A LinkedHashMap keeps insertion order, so the entries of the Haxe literal come out in
		// the order they were added.
		return new LinkedHashMap<String, Object>();
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		return value instanceof Map<?, ?> m ? m : new LinkedHashMap<String, Object>();
	}
}
