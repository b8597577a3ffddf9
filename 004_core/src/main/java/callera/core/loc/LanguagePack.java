package callera.core.loc;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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

	private final Map<String, String> phrases = new HashMap<>();

	private LanguagePack()
	{
	}

	public static synchronized LanguagePack get()
	{
		if (instance == null)
		{
			instance = new LanguagePack();
			instance.load(LocationProvider.DefaultLocations.getFile(Locations.INSTALL_LANG, "en"));
			String code = chosenLanguage();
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
	 * is logged and shown as the key itself.
	 */
	public String get(String key, String... args)
	{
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
}
