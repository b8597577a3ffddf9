package callera.core.platform.config;

import java.util.LinkedHashMap;
import java.util.Map;

import callera.core.platform.BuildRecord;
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

	/**
	 * Whether it can be chosen now: its platform is available.
	 */
	public boolean isEnabled()
	{
		return platform.isAvailable();
	}

	/**
	 * Whether a game built as the record tells can be launched this way.
	 */
	public boolean canLaunchFromBuildRecord(BuildRecord buildRecord)
	{
		return buildRecord.getPlatform() == platform;
	}

	public Map<String, String> getLaunchParameters()
	{
		return launchParameters;
	}
}
