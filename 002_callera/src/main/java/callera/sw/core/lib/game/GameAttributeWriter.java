package callera.sw.core.lib.game;

import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.attribute.AttributeValues;

/**
 * Writes the game attributes as game.xml's "attributes" element, as GameFileReader reads them:
 * one child per attribute, tagged with its type's tag, with id, cid (category), name and value.
 */
public final class GameAttributeWriter
{
	private GameAttributeWriter() {}

	public static Element write(Document doc, Game game)
	{
		Element root = doc.createElement("attributes");
		Map<String, Object> context = Map.of("GameContext", game);
		for(GameAttribute a : new TreeMap<>(game.getAttributes()).values())
		{
			Element e = doc.createElement(a.getType().getTag());
			e.setAttribute("id", String.valueOf(a.getID()));
			e.setAttribute("cid", String.valueOf(a.getCategoryID()));
			e.setAttribute("name", a.getName());
			AttributeValues.writeValueToXML(doc, e, "value", a.getType(), a.getType().value().verifiedValue(a.getValue()), context);
			root.appendChild(e);
		}
		return root;
	}
}
