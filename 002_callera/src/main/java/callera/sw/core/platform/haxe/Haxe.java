package callera.sw.core.platform.haxe;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import callera.core.DefaultComponents;
import callera.core.ExternalAppPaths;
import callera.core.api.tasks.Task;
import callera.core.util.Environment;

/**
 * The Haxe compiler, a component of the install: the "haxe" folder holds the haxe and haxelib
 * programs and the standard library, and a "neko" component, when there, runs haxelib's tools.
 */
public final class Haxe
{
	private Haxe()
	{
	}

	public static final String COMPONENT = "haxe";

	/**
	 * The environment Haxe and the tools it runs need: where the compiler, its standard library
	 * and the haxelib repository are, with the compiler's folder first on the search path.
	 */
	public static class HaxeEnvironment
	{
		protected final Map<String, String> environment = new HashMap<>();
		private final HaxelibManager haxelibManager;
		private boolean ready;

		public HaxeEnvironment(HaxelibManager haxelibManager)
		{
			this.haxelibManager = haxelibManager;
		}

		public HaxelibManager getHaxelibManager()
		{
			return haxelibManager;
		}

		/**
		 * Installs the compiler when it is missing, registers the libraries and fills the
		 * environment, once; the task fails when the compiler cannot be installed.
		 */
		public synchronized void setupIfNeeded(Task task)
		{
			if(ready)
			{
				return;
			}

			DefaultComponents.requestComponents(task, COMPONENT);
			haxelibManager.setupIfNeeded(task);
			loadEnvironment();
			ready = true;
		}

		protected void loadEnvironment()
		{
			String haxe = ExternalAppPaths.getPath(COMPONENT);

			environment.put("HAXEPATH", haxe);
			environment.put("HAXE_STD_PATH", haxe + File.separator + "std");
			environment.put("HAXELIB_PATH", haxelibManager.getRepository().toString());
			Environment.prependPaths(environment, haxe);

			if(ExternalAppPaths.getPath("neko") instanceof String neko)
			{
				environment.put("NEKOPATH", neko);
				Environment.prependPaths(environment, neko);
			}
		}

		/**
		 * The variables to run Haxe tools with; filled by setupIfNeeded. Callers may add to it.
		 */
		public Map<String, String> getEnvironment()
		{
			return environment;
		}
	}
}
