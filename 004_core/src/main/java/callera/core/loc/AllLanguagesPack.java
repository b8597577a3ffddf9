package callera.core.loc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.io.Loader;

/**
 * Every language pack in the install folder at once, by language code, for tools that write
 * language files for all languages.
 */
public final class AllLanguagesPack
{
	private static AllLanguagesPack instance;

	private final Map<String, Map<String, String>> languages = new TreeMap<>();

	private AllLanguagesPack()
	{
		File[] folders = LocationProvider.DefaultLocations.getFile(Locations.INSTALL_LANG).listFiles(File::isDirectory);
		if(folders == null)
		{
			return;
		}
		for(File folder : folders)
		{
			Map<String, String> phrases = new LinkedHashMap<>();
			File[] files = folder.listFiles((d, n) -> n.endsWith(".txt"));
			if(files != null)
			{
				for(File f : files)
				{
					Loader.readLocalDictionary(f.getPath(), phrases);
				}
			}
			languages.put(folder.getName(), phrases);
		}
	}

	public static synchronized AllLanguagesPack get()
	{
		if(instance == null)
		{
			instance = new AllLanguagesPack();
		}
		return instance;
	}

	/**
	 * Writes, for each language, the phrases of the keys into FOLDER/CODE/NAME.txt, each under the
	 * key the mapper gives. Keys a language lacks are left out of its file.
	 */
	public void writeKeys(Set<String> keys, Function<String, String> mapper, Path folder, String name) throws IOException
	{
		for(Map.Entry<String, Map<String, String>> lang : languages.entrySet())
		{
			Map<String, String> out = new LinkedHashMap<>();
			for(String key : keys)
			{
				String phrase = lang.getValue().get(key);
				if(phrase != null)
				{
					out.put(mapper.apply(key), phrase);
				}
			}
			Path dir = folder.resolve(lang.getKey());
			Files.createDirectories(dir);
			Loader.writeLocalDictionary(dir.resolve(name + ".txt").toString(), out);
		}
	}
}
