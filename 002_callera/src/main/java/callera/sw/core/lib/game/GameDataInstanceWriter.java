package callera.sw.core.lib.game;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.io.FileHelper;
import callera.core.io.attribute.AttributeValues;
import callera.sw.core.lib.game.gamedata.Field;
import callera.sw.core.lib.game.gamedata.GameData;
import callera.sw.core.lib.game.gamedata.GameDataInstance;

/**
 * Writes a game's values of an extension's settings to the extension's game-data.xml.
 */
public final class GameDataInstanceWriter
{
	private GameDataInstanceWriter() {}

	private static final Logger log = Logger.getLogger(GameDataInstanceWriter.class);

	/**
	 * One "field" element per field that has a value, with its name and the value in "val", in
	 * the order the extension declares its fields. A failed write is logged.
	 */
	public static void writeGameDataInstance(Game game, GameDataInstance instance, File file)
	{
		Document document = FileHelper.newDocument();
		Element root = document.createElement("game-data");
		Map<String, Object> context = Map.of("GameContext", game);
		GameData data = instance.getDataDefinition();

		for(Field field : data.getIncludeFields())
		{
			writeField(document, root, instance, field, context);
		}
		for(Field field : data.getConfigFields())
		{
			writeField(document, root, instance, field, context);
		}
		document.appendChild(root);

		try
		{
			file.getParentFile().mkdirs();
			FileHelper.writeXMLToFile(document, file);
		}
		catch(IOException e)
		{
			log.error("Could not write " + file, e);
		}
	}

	private static void writeField(Document document, Element root, GameDataInstance instance, Field field, Map<String, Object> context)
	{
		Object value = instance.getValue(field);
		if(value == null || !field.getType().holdsValue())
		{
			return;
		}
		Element child = document.createElement("field");
		child.setAttribute("name", field.getName());
		AttributeValues.writeValueToXML(document, child, "val", field.getType(), field.getType().value().verifiedValue(value), context);
		root.appendChild(child);
	}
}
