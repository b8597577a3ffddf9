package callera.sw.core.platform;

import java.io.File;
import java.util.Map;

import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.tasks.Task;
import callera.core.ext.engine.ExtensionInstance;
import callera.core.util.Environment;
import callera.sw.core.lib.game.Game;

/**
 * CocoaPods, the component "tools/cocoapods", which fetches the libraries iOS extensions depend
 * on: an engine extension whose folder holds a Podfile brings pods into the game's Xcode project.
 */
public final class CocoapodsHelper
{
	private CocoapodsHelper()
	{
	}

	public static final String COMPONENT = "tools/cocoapods";

	public static boolean gameUsesCocoapods(Game game)
	{
		for(ExtensionInstance e : game.getExtensionManager().getLoadedEnabledExtensions().values())
		{
			if(new File(e.getEngineExtension().getPath(), "Podfile").exists())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Installs CocoaPods when the game needs it; the task fails when it cannot.
	 */
	public static void setupCocoapodsIfNeeded(Task task, Game game)
	{
		if(gameUsesCocoapods(game))
		{
			DefaultComponents.requestComponents(task, COMPONENT);
		}
	}

	/**
	 * Lets the tools run the installed CocoaPods, which needs a UTF-8 locale.
	 */
	public static void setEnvironment(Map<String, String> env)
	{
		if(ExternalAppPaths.getPath(COMPONENT) instanceof String pods)
		{
			env.put("GEM_HOME", pods);
			env.put("LANG", "en_US.UTF-8");
			Environment.prependPaths(env, pods + File.separator + "bin");
		}
	}
}
