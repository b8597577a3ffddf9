package callera.sw.core.lib.attribute.impl;

import java.util.LinkedHashMap;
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
 * Maps from text to values, kept as a java.util.Map. Like lists, they have no simple serializer
 * and no editor.
 */
public class MapAT extends AttributeType implements AttributeValue, MbsSerializer
{
	public MapAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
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
		return new LinkedHashMap<String, Object>();
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		return value instanceof Map<?, ?> m ? m : new LinkedHashMap<String, Object>();
	}
	
	@Override
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		return verifiedValue(value);
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		return toHx((Map<?, ?>) verifiedValue(value));
	}
	
	static String toHx(Map<?, ?> m)
	{
		if(m.isEmpty())
			return "new Map<String, Dynamic>()";
		return m.entrySet().stream().map(e -> quote(String.valueOf(e.getKey())) + " => " + ListAT.toHx(e.getValue()))
			.collect(Collectors.joining(", ", "[", "]"));
	}
}
