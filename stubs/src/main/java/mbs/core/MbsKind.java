// Replaces the maker's mbs serialization library (mbs.core): the kinds of value an MBS field holds.
package mbs.core;

import java.util.List;
import java.util.Map;

import mbs.io.MbsList;
import mbs.io.MbsObject;

public enum MbsKind
{
	BOOLEAN, INT, FLOAT, STRING,
	/** An MbsList. */
	LIST,
	/** An MbsObject. */
	OBJECT,
	/** Any of: Boolean, Integer, Long, Float, Double, String, MbsObject, MbsList, a List or a Map with String keys of these. */
	DYNAMIC;

	/** The value as this kind stores it; null is allowed for every kind. */
	public Object check(Object value)
	{
		if(value == null)
		{
			return null;
		}
		boolean ok = switch(this)
		{
			case BOOLEAN -> value instanceof Boolean;
			case INT -> value instanceof Integer || value instanceof Short || value instanceof Byte;
			case FLOAT -> value instanceof Number;
			case STRING -> value instanceof String;
			case LIST -> value instanceof MbsList;
			case OBJECT -> value instanceof MbsObject;
			case DYNAMIC -> isDynamic(value);
		};
		if(!ok)
		{
			throw new IllegalArgumentException(value.getClass().getName() + " is not a valid " + this + " value");
		}
		return switch(this)
		{
			case INT -> ((Number) value).intValue();
			case FLOAT -> ((Number) value).floatValue();
			default -> value;
		};
	}

	private static boolean isDynamic(Object v)
	{
		if(v instanceof List<?> list)
		{
			return list.stream().allMatch(e -> e == null || isDynamic(e));
		}
		if(v instanceof Map<?, ?> map)
		{
			return map.entrySet().stream().allMatch(e -> e.getKey() instanceof String && (e.getValue() == null || isDynamic(e.getValue())));
		}
		return v instanceof Boolean || v instanceof Integer || v instanceof Long || v instanceof Float || v instanceof Double
			|| v instanceof String || v instanceof MbsObject || v instanceof MbsList;
	}
}
