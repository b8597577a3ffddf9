package callera.sw.core.lib.snippet;

import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.ResourceBucket.BucketMap;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * Reads the snippets attached to an actor type, actor or scene: a "snippets" element holding an
 * "s" element per snippet (id, enabled) with a "prop" element per variable value (id, val).
 */
public final class SnippetInstanceReader
{
	private static final Logger log = Logger.getLogger(SnippetInstanceReader.class);
	
	private SnippetInstanceReader() {}
	
	/**
	 * Puts an instance of each snippet the game has into the map, by snippet ID. Snippets the game
	 * lacks are skipped, and so are values of variables the snippet lacks.
	 *
	 * @param idMap old to new IDs, to read snippets of an imported resource; null for none
	 */
	public static void readSnippets(Game game, Element snippets, Map<Integer, SnippetInstance> into, BucketMap<Map<Integer, Integer>> idMap)
	{
		Map<String, Object> context = Map.of("GameContext", game);
		for(Element s : XmlHelper.children(snippets, "s"))
		{
			int id = XmlHelper.readInt(s, "id");
			if(idMap != null)
				id = IOHelper.remap(id, idMap, SWResourceTypes.snippet.getIdBucket());
			Snippet snippet = game.getResource(Snippet.class, id);
			if(snippet == null)
			{
				log.warn("Skipping missing snippet " + id);
				continue;
			}
			SnippetInstance instance = new SnippetInstance(snippet);
			instance.setEnabled(XmlHelper.readBool(s, "enabled", true));
			for(Element prop : XmlHelper.children(s, "prop"))
			{
				Variable v = snippet.getVariables().get(XmlHelper.readInt(prop, "id"));
				if(v != null && v.getType().holdsValue())
					instance.setValue(v.getID(), AttributeValues.readValueFromXML(prop, "val", v.getType(), context));
			}
			into.put(id, instance);
		}
	}
}
