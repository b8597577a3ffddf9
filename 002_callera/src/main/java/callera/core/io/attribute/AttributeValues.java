package callera.core.io.attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.code.attribute.AttributeType;

/**
 * Writes the values of attribute types into XML elements and reads them back. A value of a type
 * with a simple serializer is an attribute of the element. Any other value (a list or a map) is
 * a child element named like that attribute, holding one element per item: {@code <s v="TEXT"/>}
 * for text, {@code <i v="1"/>} for a whole number, {@code <n v="1.5"/>} for another number,
 * {@code <b v="true"/>}, {@code <null/>}, or {@code <list>}/{@code <map>} holding items of their
 * own. The items of a map carry their key in "k".
 */
public final class AttributeValues
{
	private AttributeValues() {}
	
	/**
	 * @param context what the type's serializer needs, such as the game under "GameContext"
	 */
	public static void writeValueToXML(Document doc, Element e, String name, AttributeType type, Object value, Map<String, Object> context)
	{
		if(type.usesSimpleSerialization())
		{
			e.setAttribute(name, type.simpleSerializer().valueToString(value, context));
		}
		else if(type.usesComplexSerialization())
		{
			Element holder = doc.createElement(name);
			writeItems(doc, holder, value);
			e.appendChild(holder);
		}
	}
	
	/**
	 * The value written under the name, or the type's initialization value when none is.
	 */
	public static Object readValueFromXML(Element e, String name, AttributeType type, Map<String, ?> context)
	{
		if(!type.holdsValue())
		{
			return null;
		}
		if(type.usesSimpleSerialization())
		{
			return e.hasAttribute(name) ? type.simpleSerializer().stringToValue(e.getAttribute(name), new HashMap<>(context)) : type.value().getInitializationValue();
		}
		Object initial = type.value().getInitializationValue();
		if(!(XmlHelper.child(e, name) instanceof Element holder))
		{
			return initial;
		}
		return type.value().verifiedValue(initial instanceof Map ? readMap(holder) : readList(holder));
	}
	
	private static void writeItems(Document doc, Element holder, Object value)
	{
		if(value instanceof Map<?, ?> map)
		{
			for(Map.Entry<?, ?> entry : map.entrySet())
			{
				Element item = writeItem(doc, entry.getValue());
				item.setAttribute("k", String.valueOf(entry.getKey()));
				holder.appendChild(item);
			}
		}
		else if(value instanceof List<?> list)
		{
			for(Object o : list)
			{
				holder.appendChild(writeItem(doc, o));
			}
		}
	}
	
	private static Element writeItem(Document doc, Object o)
	{
		Element item;
		switch(o)
		{
			case null -> item = doc.createElement("null");
			case List<?> l ->
			{
				item = doc.createElement("list");
				writeItems(doc, item, l);
			}
			case Map<?, ?> m ->
			{
				item = doc.createElement("map");
				writeItems(doc, item, m);
			}
			case Boolean b ->
			{
				item = doc.createElement("b");
				item.setAttribute("v", b.toString());
			}
			case Integer i ->
			{
				item = doc.createElement("i");
				item.setAttribute("v", i.toString());
			}
			case Long l ->
			{
				item = doc.createElement("i");
				item.setAttribute("v", l.toString());
			}
			case Number n ->
			{
				item = doc.createElement("n");
				item.setAttribute("v", n.toString());
			}
			default ->
			{
				item = doc.createElement("s");
				item.setAttribute("v", o.toString());
			}
		}
		return item;
	}
	
	private static List<Object> readList(Element holder)
	{
		List<Object> list = new ArrayList<>();
		for(Element item : XmlHelper.children(holder))
		{
			list.add(readItem(item));
		}
		return list;
	}
	
	private static Map<String, Object> readMap(Element holder)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for(Element item : XmlHelper.children(holder))
		{
			map.put(item.getAttribute("k"), readItem(item));
		}
		return map;
	}
	
	private static Object readItem(Element item)
	{
		String v = item.getAttribute("v");
		return switch(item.getTagName())
		{
			case "list" -> readList(item);
			case "map" -> readMap(item);
			case "b" -> Boolean.parseBoolean(v);
			case "i" ->
			{
				long l = Long.parseLong(v);
				yield l == (int) l ? (Object) (int) l : (Object) l;
			}
			case "n" -> Double.parseDouble(v);
			case "null" -> null;
			default -> v;
		};
	}
}
