package callera.core.loc;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import callera.core.CoreConfig;
import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.Loader;

/**
 * The text shown to the user, by key. A pack is a folder named by its language code, such as
 * "en", holding dictionary files (*.txt, in {@link Loader}'s format). The English pack in the
 * install folder is always read; the chosen language's pack, from the workspace or the install
 * folder, is read over it.
 */
public final class LanguagePack
{
	private static final Logger log = Logger.getLogger(LanguagePack.class);

	private static LanguagePack instance;

	/**
	 * The longest an argument of {@link #getAbbreviated} is shown, "..." included.
	 */
	private static final int ABBREVIATED_LENGTH = 40;

	private final Map<String, String> phrases = new HashMap<>();
	private final String code;
	private final boolean showKeys;

	private LanguagePack(String code, boolean showKeys)
	{
		this.code = code;
		this.showKeys = showKeys;
	}

	public static synchronized LanguagePack get()
	{
		if (instance == null)
		{
			String code = chosenLanguage();
			instance = new LanguagePack(code, debugMode());
			instance.load(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_LANG, "en"));
			if (!code.equals("en"))
			{
				File pack = LocationProvider.DefaultLocations.getFile(Locations.WS_LANG, code);
				instance.load(pack.isDirectory() ? pack : LocationProvider.DefaultLocations.getFile(Locations.INSTALL_LANG, code));
			}
		}
		return instance;
	}

	/**
	 * The language set in Config, or English while Config isn't initialized.
	 */
	static String chosenLanguage()
	{
		try
		{
			return CoreConfig.GLOBAL_LOCALE.get();
		}
		catch (IllegalStateException e)
		{
			return "en";
		}
	}

	/**
	 * The language debug mode set in Config (the translators' mode, which shows each text's key),
	 * off while Config isn't initialized.
	 */
	static boolean debugMode()
	{
		try
		{
			return CoreConfig.LANGUAGE_DEBUG.get();
		}
		catch (IllegalStateException e)
		{
			return false;
		}
	}

	private void load(File folder)
	{
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
		if (files == null)
		{
			log.warn("No language pack at " + folder);
			return;
		}
		for (File file : files)
			Loader.readLocalDictionary(file.getAbsolutePath(), phrases);
	}

	/**
	 * Adds a phrase, or replaces the one the key had.
	 */
	public synchronized void addPhrase(String key, String phrase)
	{
		phrases.put(key, phrase);
	}

	/**
	 * The phrase for the key, with {0}, {1}, ... replaced by the arguments in order. A missing key
	 * is logged and shown as the key itself; in the language debug mode every key is.
	 */
	public String get(String key, String... args)
	{
		if (showKeys)
			return key;
		String phrase = phrases.get(key);
		if (phrase == null)
		{
			log.warn("Missing phrase: " + key);
			return key;
		}
		for (int i = 0; i < args.length; i++)
			phrase = phrase.replace("{" + i + "}", args[i]);
		return phrase;
	}

	/**
	 * As get, with each argument cut to at most 40 characters, so that a long name can't stretch
	 * a title or prompt.
	 */
	public String getAbbreviated(String key, String... args)
	{
		String[] shortArgs = new String[args.length];
		for (int i = 0; i < args.length; i++)
			shortArgs[i] = StringUtils.abbreviate(args[i], ABBREVIATED_LENGTH);
		return get(key, shortArgs);
	}

	/**
	 * The phrase for the key, or null if there is none.
	 */
	public String getOptional(String key)
	{
		return phrases.get(key);
	}

	public boolean usingEnglish()
	{
		return code.equals("en");
	}

	/**
	 * The name of this pack's language, in the language the program's locale names it.
	 */
	public String getLanguageName()
	{
		return getLocaleByLanguageAndCountryCode(code).getDisplayName();
	}

	/**
	 * The locale of a pack folder's name, such as "de", "pt_BR" or "pt-BR".
	 */
	public static Locale getLocaleByLanguageAndCountryCode(String code)
	{
		return Locale.forLanguageTag(code.replace('_', '-'));
	}

	/**
	 * The code of the pack whose language has the name getLanguageName gives, looked for among the
	 * packs in the workspace and the install folder; English when none has it.
	 */
	public static String getLanguageCodeFromName(String name)
	{
		for (LocationProvider.LocationKey key : new LocationProvider.LocationKey[] { Locations.WS_LANG, Locations.INSTALL_LANG })
		{
			File[] packs = LocationProvider.DefaultLocations.getFile(key).listFiles(File::isDirectory);
			if (packs == null)
				continue;
			for (File pack : packs)
			{
				if (getLocaleByLanguageAndCountryCode(pack.getName()).getDisplayName().equals(name))
					return pack.getName();
			}
		}
		return "en";
	}
}
