package callera.sw.core.lib.attribute.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import mbs.io.MbsWriter;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.api.AttributeValue;
import callera.core.lib.code.attribute.api.MbsSerializer;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;

/**
 * Lists of values, kept as java.util.List. They are written as more than one string, so they
 * have no simple serializer, and have no editor.
 */
public class ListAT extends AttributeType implements AttributeValue, MbsSerializer
{
	public ListAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public AttributeValue value()
	{
		return this;
	}
	
	@Override
	public MbsSerializer mbs()
	{
		return this;
	}
	
	@Override
	public Object getInitializationValue()
	{
		return new ArrayList<>();
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		return value instanceof List<?> l ? l : new ArrayList<>();
	}
	
	@Override
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		return verifiedValue(value);
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		return ((List<?>) verifiedValue(value)).stream().map(ListAT::toHx).collect(Collectors.joining(", ", "[", "]"));
	}
	
	/**
	 * An element of a list or map as Haxe: text quoted, lists and maps as literals.
	 */
	static String toHx(Object o)
	{
		if(o instanceof String s)
			return quote(s);
		if(o instanceof List<?> l)
			return l.stream().map(ListAT::toHx).collect(Collectors.joining(", ", "[", "]"));
		if(o instanceof Map<?, ?> m)
			return MapAT.toHx(m);
		return String.valueOf(o);
	}
}
