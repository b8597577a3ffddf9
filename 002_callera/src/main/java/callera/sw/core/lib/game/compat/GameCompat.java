package callera.sw.core.lib.game.compat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.log4j.Logger;

import callera.core.api.tasks.Task;
import callera.core.lib.CoreResourceTypes;
import callera.core.lib.resource.Folder;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.game.gamedata.Field;
import callera.sw.core.lib.game.gamedata.GameDataInstance;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * What older game files hold that newer games keep elsewhere: settings of services that moved
 * into extensions, numeric preloader styles and snippet categories.
 */
public final class GameCompat
{
	private GameCompat() {}

	private static final Logger log = Logger.getLogger(GameCompat.class);

	/**
	 * An attribute of an old game file whose value now belongs to a field of an extension's game
	 * data.
	 */
	public record Mapping(String attribute, String extensionID, String field) {}

	/**
	 * Old attributes of the game element.
	 */
	public static final List<Mapping> dataMappings = List.of(
		new Mapping("admobTestAds", "com.callera.admob", "testAds"),
		new Mapping("gameCenterEnabled", "com.callera.gamecenter", "enabled"));

	/**
	 * Old service keys, kept with the signing keys.
	 */
	public static final List<Mapping> apiKeyMappings = List.of(
		new Mapping("admobAndroidID", "com.callera.admob", "androidAppID"),
		new Mapping("admobIOSID", "com.callera.admob", "iosAppID"),
		new Mapping("newgroundsID", "com.callera.newgrounds", "appID"),
		new Mapping("newgroundsKey", "com.callera.newgrounds", "encryptionKey"));

	/**
	 * The preloader classes in the order of the old numeric styles.
	 */
	private static final String[] PRELOADERS = {
		"com.callera.loader.CalleraPreloader"
	};

	/**
	 * The attributes of the mappings that are present, by attribute name.
	 */
	public static Map<String, String> readData(List<Mapping> mappings, Predicate<String> has, Function<String, String> get)
	{
		Map<String, String> data = new HashMap<>();
		for(Mapping m : mappings)
		{
			if(has.test(m.attribute()))
			{
				data.put(m.attribute(), get.apply(m.attribute()));
			}
		}
		return data;
	}

	/**
	 * Writes back the old values not yet taken over by an extension, so nothing is lost while the
	 * extension is missing.
	 */
	public static void setData(Game game, List<Mapping> mappings, Map<String, String> data, BiConsumer<String, String> set)
	{
		for(Mapping m : mappings)
		{
			if(data.get(m.attribute()) instanceof String value)
			{
				set.accept(m.attribute(), value);
			}
		}
	}

	/**
	 * Moves old values into the game data of the extensions that now hold them, for each extension
	 * that is enabled and has the field. Moved values leave the game's old data.
	 */
	public static void transferDataToExtensions(Task task, Game game)
	{
		transfer(game, dataMappings, game.oldData);
		transfer(game, apiKeyMappings, game.oldApiKeys);
	}

	private static void transfer(Game game, List<Mapping> mappings, Map<String, String> data)
	{
		for(Iterator<Map.Entry<String, String>> it = data.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, String> entry = it.next();
			for(Mapping m : mappings)
			{
				if(!m.attribute().equals(entry.getKey())
					|| !(game.getExtensionManager().getLoadedEnabledExtensions().get(m.extensionID()) instanceof SWExtensionInstance ext))
				{
					continue;
				}
				GameDataInstance instance = ext.getGameDataInstance();
				Field field = instance == null ? null : instance.getDataDefinition().getField(m.field());
				if(field != null)
				{
					log.info("Moving " + m.attribute() + " into " + m.extensionID() + "." + m.field());
					instance.getValues().put(field.getName(), entry.getValue());
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * The class of an old numeric preloader style; unknown styles give the default preloader.
	 */
	public static String preloaderClassFromStyle(int style)
	{
		return style >= 0 && style < PRELOADERS.length ? PRELOADERS[style] : PRELOADERS[0];
	}

	/**
	 * The old numeric style of a preloader class, or -1 for a class of the user's own.
	 */
	public static int preloaderStyleFromClass(String className)
	{
		for(int i = 0; i < PRELOADERS.length; i++)
		{
			if(PRELOADERS[i].equals(className))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * The snippet folder that stands for an old snippet category, made on first use.
	 */
	public static Folder convertCategoryToFolder(Game game, int category)
	{
		String name = "Category " + (category + 1);
		for(Folder f : game.getFolders(SWResourceTypes.snippet))
		{
			if(f.getName().equals(name))
			{
				return f;
			}
		}
		Folder f = Folder.createNewFolder(game, name, "", SWResourceTypes.snippet, game.getNextResourceID(CoreResourceTypes.folder));
		game.addResource(f);
		return f;
	}
}
