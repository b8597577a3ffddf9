package callera.sw.core.lib.game;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.FileHelper;

/**
 * Writes kit.xml, which marks a game as a kit and holds its kit properties. A game made from the
 * kit takes each "p" element (name, value) into its own properties.
 */
public final class KitFileWriter
{
	private KitFileWriter() {}

	private static final Logger log = Logger.getLogger(KitFileWriter.class);

	/**
	 * A failed write is logged.
	 */
	public static void write(Game game)
	{
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("kit");
		for(Map.Entry<String, Object> e : new TreeMap<>(game.getKitProperties()).entrySet())
		{
			Element p = doc.createElement("p");
			p.setAttribute("name", e.getKey());
			p.setAttribute("value", String.valueOf(e.getValue()));
			root.appendChild(p);
		}
		doc.appendChild(root);
		try
		{
			FileHelper.writeXMLToFile(doc, game.getFile("kit.xml"));
		}
		catch(IOException e)
		{
			log.error("Could not write kit.xml of " + game.getName(), e);
		}
	}
}
