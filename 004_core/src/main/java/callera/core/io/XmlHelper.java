package callera.core.io;

import java.util.function.Predicate;

import org.w3c.dom.Node;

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
}
