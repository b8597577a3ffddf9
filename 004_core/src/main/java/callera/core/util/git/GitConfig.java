package callera.core.util.git;

import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.SystemReader;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;

/**
 * Makes git (JGit) read the program's own git settings in the prefs folder, .gitconfig and
 * .jgitconfig, instead of the user's and the system's.
 */
public final class GitConfig
{
	private GitConfig()
	{
	}

	private static boolean initialized;

	public static synchronized void initConfig()
	{
		if(initialized)
		{
			return;
		}
		initialized = true;
		SystemReader.setInstance(new SystemReader.Delegate(SystemReader.getInstance())
		{
			@Override
			public FileBasedConfig openUserConfig(Config parent, FS fs)
			{
				return new FileBasedConfig(parent, LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_GIT_CONFIG), fs);
			}

			@Override
			public FileBasedConfig openJGitConfig(Config parent, FS fs)
			{
				return new FileBasedConfig(parent, LocationProvider.DefaultLocations.getFile(Locations.WS_PREFS_JGIT_CONFIG), fs);
			}

			@Override
			public FileBasedConfig openSystemConfig(Config parent, FS fs)
			{
				return new FileBasedConfig(parent, null, fs)
				{
					@Override
					public void load()
					{
						// No system-wide settings are read.
					}

					@Override
					public boolean isOutdated()
					{
						return false;
					}
				};
			}
		});
	}
}
