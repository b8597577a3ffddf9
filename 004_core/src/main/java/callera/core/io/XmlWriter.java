package callera.core.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a document as UTF-8 text in one fixed layout, so that a file saved twice is the same byte
 * for byte: one element per line, indented four spaces a level; an element holding only text keeps
 * it on its line, exactly; an empty element is closed in place. Whitespace-only text between
 * elements is dropped.
 */
public final class XmlWriter
{
	private XmlWriter()
	{
	}

	public static void writeToOutputStream(Document doc, OutputStream os)
	{
		try
		{
			os.write(toText(doc).getBytes(StandardCharsets.UTF_8));
			os.flush();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Writes the document, as writeToOutputStream does, to a writer whose encoding should be UTF-8.
	 */
	public static void write(Document doc, Writer out) throws IOException
	{
		out.write(toText(doc));
		out.flush();
	}

	private static String toText(Document doc)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		for (Node child = doc.getFirstChild(); child != null; child = child.getNextSibling())
			write(sb, child, 0);
		return sb.toString();
	}

	/**
	 * The element alone as text, no XML declaration, in the same layout.
	 */
	public static String toString(Element e)
	{
		StringBuilder sb = new StringBuilder();
		write(sb, e, 0);
		return sb.toString();
	}

	/**
	 * Writes the element alone, no XML declaration, in the same layout, its tag indented to the
	 * given depth.
	 */
	public static void writeElement(Element e, Writer out, int depth) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		write(sb, e, depth);
		out.write(sb.toString());
		out.flush();
	}

	/**
	 * The text escaped for use inside a double-quoted XML 1.0 attribute value.
	 */
	public static String escapeXml10Attr(String s)
	{
		return escape(s, true);
	}

	private static void write(StringBuilder sb, Node node, int depth)
	{
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE ->
			{
				sb.repeat("    ", depth).append('<').append(node.getNodeName());
				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++)
				{
					Node attr = attrs.item(i);
					sb.append(' ').append(attr.getNodeName()).append("=\"").append(escape(attr.getNodeValue(), true)).append('"');
				}
				if (!node.hasChildNodes())
				{
					sb.append("/>\n");
					return;
				}
				if (onlyText(node))
				{
					sb.append('>').append(escape(node.getTextContent(), false));
				}
				else
				{
					sb.append(">\n");
					for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
						write(sb, child, depth + 1);
					sb.repeat("    ", depth);
				}
				sb.append("</").append(node.getNodeName()).append(">\n");
			}
			case Node.TEXT_NODE ->
			{
				if (!node.getNodeValue().isBlank())
					sb.repeat("    ", depth).append(escape(node.getNodeValue().strip(), false)).append('\n');
			}
			case Node.CDATA_SECTION_NODE -> sb.repeat("    ", depth).append("<![CDATA[").append(node.getNodeValue()).append("]]>\n");
			case Node.COMMENT_NODE -> sb.repeat("    ", depth).append("<!--").append(node.getNodeValue()).append("-->\n");
			default ->
			{
				// Document types and processing instructions are not written.
			}
		}
	}

	private static boolean onlyText(Node node)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() != Node.TEXT_NODE)
				return false;
		}
		return true;
	}

	private static String escape(String s, boolean attribute)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray())
		{
			switch (c)
			{
				case '&' -> sb.append("&amp;");
				case '<' -> sb.append("&lt;");
				case '>' -> sb.append("&gt;");
				case '"' -> sb.append(attribute ? "&quot;" : "\"");
				case '\n' -> sb.append(attribute ? "&#10;" : "\n");
				case '\r' -> sb.append("&#13;");
				case '\t' -> sb.append(attribute ? "&#9;" : "\t");
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}
}
