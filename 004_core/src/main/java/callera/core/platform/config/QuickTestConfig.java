package callera.core.platform.config;

import callera.core.platform.BuildRecord;
import callera.core.platform.Platform;

/**
 * A choice of the Run button: build this way, then launch that way.
 */
public class QuickTestConfig
{
	public final Platform platform;
	private final String name;
	private final BuildConfig buildConfig;
	private final LaunchConfig launchConfig;

	public QuickTestConfig(Platform platform, String name, BuildConfig buildConfig, LaunchConfig launchConfig)
	{
		this.platform = platform;
		this.name = name;
		this.buildConfig = buildConfig;
		this.launchConfig = launchConfig;
	}

	public String getName()
	{
		return name;
	}

	public BuildConfig getBuildConfig()
	{
		return buildConfig;
	}

	public LaunchConfig getLaunchConfig()
	{
		return launchConfig;
	}

	/**
	 * The key the choice is remembered by: the platform's ID, then the name.
	 */
	public String getPathkey()
	{
		return platform.getId() + "/" + name;
	}

	/**
	 * Whether it can be chosen now: its platform and its launch config are available.
	 */
	public boolean isEnabled()
	{
		return platform.isAvailable() && launchConfig.isEnabled();
	}

	/**
	 * Whether it is listed at all.
	 */
	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Whether a game built earlier as the record tells can be launched this way without a new
	 * build.
	 */
	public boolean canLaunchFromBuildRecord(BuildRecord buildRecord)
	{
		return buildRecord.getPlatform() == platform && buildRecord.isDebug() == buildConfig.debug && !buildRecord.isPublishing()
			&& launchConfig.canLaunchFromBuildRecord(buildRecord);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
