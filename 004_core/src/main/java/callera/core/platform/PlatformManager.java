package callera.core.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The platforms games can be built for, in the order registered; registering one makes its device managers.
 */
public final class PlatformManager
{
	private PlatformManager()
	{
	}

	public static final List<Platform> platforms = new CopyOnWriteArrayList<>();

	public static void register(Platform platform)
	{
		platforms.add(platform);
		platform.initializeDeviceManagers();
	}

	/**
	 * @return the platform with the build string, or null
	 */
	public static Platform platformFromBuildString(String buildString)
	{
		for(Platform p : platforms)
		{
			if(p.getBuildString().equals(buildString))
			{
				return p;
			}
		}
		return null;
	}
}
