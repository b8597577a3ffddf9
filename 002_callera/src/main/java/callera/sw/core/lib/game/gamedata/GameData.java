package callera.sw.core.lib.game.gamedata;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings an extension keeps per game, in the order it declares them, and the Haxe class
 * its config fields are read into.
 */
public class GameData
{
	private final String configClassname;
	private final Map<String, Field> fields = new LinkedHashMap<>();

	/**
	 * @param configClassname the full name of the generated config class, or null
	 */
	public GameData(String configClassname, List<Field> fields)
	{
		this.configClassname = configClassname;
		for(Field f : fields)
		{
			this.fields.put(f.getName(), f);
		}
	}

	public String getConfigClassname()
	{
		return configClassname;
	}

	/**
	 * @return the field, or null
	 */
	public Field getField(String name)
	{
		return fields.get(name);
	}

	/**
	 * The fields set as project defines while the extension is included.
	 */
	public List<Field> getIncludeFields()
	{
		return fields.values().stream().filter(f -> f.getAccessType() == Field.FieldAccessType.INCLUDE).toList();
	}

	/**
	 * The fields of the generated config class.
	 */
	public List<Field> getConfigFields()
	{
		return fields.values().stream().filter(f -> f.getAccessType() != Field.FieldAccessType.INCLUDE).toList();
	}
}
