package callera.core.io;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import callera.core.util.ParsingHelper;

/**
 * Reads attributes and child elements. A missing attribute reads as the default given, or as "",
 * 0 or false; so does a number that doesn't parse.
 */
public final class XmlHelper
{
	private XmlHelper()
	{
	}

	/**
	 * Whether any node below the given one, at any depth, passes the test.
	 */
	public static boolean hasDescendant(Node node, Predicate<Node> test)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (test.test(child) || hasDescendant(child, test))
				return true;
		}
		return false;
	}

	public static String readString(Element e, String name)
	{
		return e.getAttribute(name);
	}

	public static String readString(Element e, String name, String defaultValue)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
	}

	public static int readInt(Element e, String name)
	{
		return readInt(e, name, 0);
	}

	public static int readInt(Element e, String name, int defaultValue)
	{
		return ParsingHelper.parseInt(e.getAttribute(name), defaultValue);
	}

	public static float readFloat(Element e, String name, float defaultValue)
	{
		return ParsingHelper.parseFloat(e.getAttribute(name), defaultValue);
	}

	public static boolean readBool(Element e, String name)
	{
		return readBool(e, name, false);
	}

	/**
	 * "true" in any case reads as true, any other value as false.
	 */
	public static boolean readBool(Element e, String name, boolean defaultValue)
	{
		return e.hasAttribute(name) ? Boolean.parseBoolean(e.getAttribute(name).trim()) : defaultValue;
	}

	/**
	 * A colour stored as an int, such as Color.getRGB() gives; the colour read is opaque.
	 */
	public static Color readIntColor(Element e, String name, Color defaultValue)
	{
		try
		{
			return new Color(Integer.parseInt(e.getAttribute(name).trim()));
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Comma-separated ints, such as "1,2,3"; a missing or empty attribute gives an empty array.
	 * Parts that aren't numbers read as 0.
	 */
	public static int[] readIntArray(Element e, String name)
	{
		String value = e.getAttribute(name).trim();
		if (value.isEmpty())
			return new int[0];
		String[] parts = value.split(",");
		int[] values = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			values[i] = ParsingHelper.parseInt(parts[i], 0);
		return values;
	}

	/**
	 * The child elements, in document order, in a new list.
	 */
	public static List<Element> children(Element e)
	{
		List<Element> list = new ArrayList<>();
		for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element element)
				list.add(element);
		}
		return list;
	}

	/**
	 * The child elements of that tag name, in document order.
	 */
	public static List<Element> children(Element e, String tagName)
	{
		List<Element> list = children(e);
		list.removeIf(child -> !child.getTagName().equals(tagName));
		return list;
	}

	/**
	 * The first child element of that tag name, or null.
	 */
	public static Element child(Element e, String tagName)
	{
		for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element element && element.getTagName().equals(tagName))
				return element;
		}
		return null;
	}

	/**
	 * The child element at that index among the child elements, or null.
	 */
	public static Element child(Element e, int index)
	{
		List<Element> list = children(e);
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/**
	 * The first child element, or null.
	 */
	public static Element firstChild(Element e)
	{
		return child(e, 0);
	}
}
