package callera.sw.core.lib.game.gamedata;

import java.util.HashMap;
import java.util.Map;

/**
 * One game's values for an extension's settings, by field name. A field without a value of its
 * own gives null, which the field's type reads as its default.
 */
public class GameDataInstance
{
	private final GameData definition;
	private final Map<String, Object> values;

	public GameDataInstance(GameData definition, Map<String, Object> values)
	{
		this.definition = definition;
		this.values = new HashMap<>(values);
	}

	public GameData getDataDefinition()
	{
		return definition;
	}

	/**
	 * The values by field name; the property sheet edits them in place.
	 */
	public Map<String, Object> getValues()
	{
		return values;
	}

	public Object getValue(Field field)
	{
		return values.get(field.getName());
	}
}
