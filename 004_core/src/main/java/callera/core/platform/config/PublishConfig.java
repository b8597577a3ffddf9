package callera.core.platform.config;

import callera.core.platform.Platform;

/**
 * One way to publish a game, as the Publish menu lists it.
 */
public class PublishConfig
{
	public final Platform platform;
	private final String name;
	private final BuildConfig buildConfig;

	public PublishConfig(Platform platform, String name, BuildConfig buildConfig)
	{
		this.platform = platform;
		this.name = name;
		this.buildConfig = buildConfig;
	}

	public String getName()
	{
		return name;
	}

	public BuildConfig getBuildConfig()
	{
		return buildConfig;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
