package callera.app.loc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The keyboard shortcut of an action's text. A language entry may end in "|" and a key stroke,
 * such as "Save|ctrl S", "Redo|ctrl shift Z" or "Zoom In|EQUALS"; the text before the "|" is what
 * shows, and the shortcut is found again by that text.
 */
public final class Mnemonic
{
	private static final Map<String, Mnemonic> byText = new ConcurrentHashMap<>();

	/**
	 * The text without the shortcut.
	 */
	public final String value;
	/**
	 * The key's name as KeyStroke reads it, such as "S" or "EQUALS".
	 */
	public final String m;
	private final String modifiers;

	private Mnemonic(String value, String m, String modifiers)
	{
		this.value = value;
		this.m = m;
		this.modifiers = modifiers;
	}

	/**
	 * Reads a language entry, keeps the shortcut it carries for its text and returns that text.
	 */
	public static String parse(String entry)
	{
		int bar = entry.lastIndexOf('|');
		if (bar == -1)
		{
			return entry;
		}

		String value = entry.substring(0, bar);
		String stroke = entry.substring(bar + 1).trim();
		int space = stroke.lastIndexOf(' ');
		String modifiers = space == -1 ? "" : stroke.substring(0, space);
		String key = stroke.substring(space + 1);
		if (!key.isEmpty())
		{
			byText.put(value, new Mnemonic(value, key, modifiers));
		}
		return value;
	}

	/**
	 * @return the shortcut kept for this text, or null if it has none
	 */
	public static Mnemonic getMnemonic(String text)
	{
		return text == null ? null : byText.get(text);
	}

	public boolean isCtrl()
	{
		return modifiers.equals("ctrl");
	}

	public boolean isCtrlShift()
	{
		return modifiers.equals("ctrl shift");
	}

	public boolean isNone()
	{
		return modifiers.isEmpty();
	}
}
