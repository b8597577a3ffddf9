package callera.sw.core.lib.attribute.impl;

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
 * Lists and maps, kept as the Java collection itself. They are written as more than one string,
 * so they have no simple serializer, and have no editor.
 */
public abstract class CollectionAT extends AttributeType implements AttributeValue, MbsSerializer
{
	protected CollectionAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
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
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		return verifiedValue(value);
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		return toHx(verifiedValue(value));
	}
	
	/**
	 * A value as Haxe: text quoted, lists and maps as literals.
	 */
	private static String toHx(Object o)
	{
		if(o instanceof String s)
			return quote(s);
		if(o instanceof List<?> l)
			return l.stream().map(CollectionAT::toHx).collect(Collectors.joining(", ", "[", "]"));
		if(o instanceof Map<?, ?> m)
		{
			if(m.isEmpty())
				return "new Map<String, Dynamic>()";
			return m.entrySet().stream().map(e -> quote(String.valueOf(e.getKey())) + " => " + toHx(e.getValue()))
				.collect(Collectors.joining(", ", "[", "]"));
		}
		return String.valueOf(o);
	}
}
