/*
 * Streams an element's child elements in document order, skipping text, comments and other
 * non-element child nodes.
 */
package callera.core.io;

import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XML
{
	private XML()
	{
	}

	/**
	 * The child elements of an element, in document order.
	 */
	public static Stream<Element> streamElements(Element parent)
	{
		NodeList list = parent.getChildNodes();
		// The DOM node list is live and is read only as the stream is used, so changes made to the
		// children before then show up in it.
		return IntStream.range(0, list.getLength()).mapToObj(list::item).filter(Element.class::isInstance).map(Element.class::cast);
	}
}
