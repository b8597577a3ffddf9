package callera.sw.app.forge;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.DefaultListModel;

import callera.core.loc.LanguagePack;

/**
 * The categories of the online store, as the home page shows them to pick from. A category's name
 * in lower case is its type in the store's addresses ("forge://listing/actor/"); HOME lists every
 * type.
 */
public class HomePageListModel extends DefaultListModel<HomePageListModel.Type>
{
	public enum Type
	{
		HOME, GAME, KIT, ADDON, ACTOR, BACKGROUND, FONT, SOUND, TILESET, SNIPPET, PACK, GUIDE
	}

	/**
	 * The title of each category's listing, from the language pack ("forge.type.actor", ...).
	 */
	public static final Map<Type, String> phrases;

	static
	{
		LanguagePack lang = LanguagePack.get();
		Map<Type, String> map = new EnumMap<>(Type.class);
		for (Type t : Type.values())
		{
			map.put(t, lang.get("forge.type." + t.name().toLowerCase(Locale.ENGLISH)));
		}
		phrases = Collections.unmodifiableMap(map);
	}

	public HomePageListModel()
	{
		for (Type t : Type.values())
		{
			if (t != Type.HOME)
			{
				addElement(t);
			}
		}
	}
}
