package callera.core.platform.config;

import java.util.LinkedHashMap;
import java.util.Map;

import callera.core.platform.Platform;

/**
 * Where and how a built game is started, with the parameters handed to it.
 */
public class LaunchConfig
{
	public final Platform platform;
	private final String name;
	private final Map<String, String> launchParameters = new LinkedHashMap<>();

	public LaunchConfig(Platform platform, String name)
	{
		this.platform = platform;
		this.name = name;
	}

	public Platform getPlatform()
	{
		return platform;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Whether the game runs on another device, so it is installed there first.
	 */
	public boolean isRemote()
	{
		return false;
	}

	public Map<String, String> getLaunchParameters()
	{
		return launchParameters;
	}
}
