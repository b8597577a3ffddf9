package callera.sw.core.platform.openfl;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of keys in games: the names of OpenFL's Keyboard constants ("LEFT", "A",
 * "NUMBER_1", "NUMPAD_ADD").
 */
public final class OpenFLKeys
{
	private OpenFLKeys()
	{
	}

	/**
	 * KeyEvent names that OpenFL names otherwise.
	 */
	private static final Map<String, String> RENAMED = Map.ofEntries(
		Map.entry("ALT", "ALTERNATE"),
		Map.entry("BACK_SPACE", "BACKSPACE"),
		Map.entry("OPEN_BRACKET", "LEFTBRACKET"),
		Map.entry("CLOSE_BRACKET", "RIGHTBRACKET"),
		Map.entry("BACK_SLASH", "BACKSLASH"),
		Map.entry("EQUALS", "EQUAL"),
		Map.entry("BACK_QUOTE", "BACKQUOTE"),
		Map.entry("ADD", "NUMPAD_ADD"),
		Map.entry("SUBTRACT", "NUMPAD_SUBTRACT"),
		Map.entry("MULTIPLY", "NUMPAD_MULTIPLY"),
		Map.entry("DIVIDE", "NUMPAD_DIVIDE"),
		Map.entry("DECIMAL", "NUMPAD_DECIMAL"),
		Map.entry("META", "COMMAND"));

	private static final Map<Integer, String> NAMES = new HashMap<>();

	static
	{
		for(Field f : KeyEvent.class.getFields())
		{
			if(f.getName().startsWith("VK_") && f.getType() == int.class && Modifier.isStatic(f.getModifiers()))
			{
				try
				{
					String name = f.getName().substring(3);

					if(name.length() == 1 && Character.isDigit(name.charAt(0)))
					{
						name = "NUMBER_" + name;
					}
					else if(name.startsWith("NUMPAD") && name.length() == 7)
					{
						name = "NUMPAD_" + name.charAt(6);
					}

					NAMES.putIfAbsent(f.getInt(null), RENAMED.getOrDefault(name, name));
				}
				catch(IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/**
	 * The game's name of a key, by its KeyEvent code; the code itself for keys OpenFL has no
	 * name for.
	 */
	public static String javaToHXKey(int keyCode)
	{
		return NAMES.getOrDefault(keyCode, String.valueOf(keyCode));
	}
}
