package callera.core.loc;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import callera.core.io.Loader;

/**
 * The phrases an extension brings, in its "lang" folder laid out like a language pack (a folder
 * per language code with dictionary files).
 */
public final class ExtensionLanguagePack
{
	private ExtensionLanguagePack()
	{
	}

	/**
	 * Adds the extension's English phrases, then those of the chosen language over them, each
	 * key with the prefix in front.
	 */
	public static void loadIntoLanguagePack(File langFolder, String prefix, LanguagePack pack)
	{
		Map<String, String> phrases = new LinkedHashMap<>();
		read(new File(langFolder, "en"), phrases);
		String code = LanguagePack.chosenLanguage();
		if(!code.equals("en"))
		{
			read(new File(langFolder, code), phrases);
		}
		for(Map.Entry<String, String> e : phrases.entrySet())
		{
			pack.addPhrase(prefix + e.getKey(), e.getValue());
		}
	}

	private static void read(File folder, Map<String, String> phrases)
	{
		File[] files = folder.listFiles((d, n) -> n.endsWith(".txt"));
		if(files != null)
		{
			for(File f : files)
			{
				Loader.readLocalDictionary(f.getPath(), phrases);
			}
		}
	}
}
