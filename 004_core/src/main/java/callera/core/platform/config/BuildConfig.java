package callera.core.platform.config;

import java.util.Map;

import callera.core.platform.Platform;

/**
 * How to build a game for a platform: for publishing or for testing, debug or not, and the
 * platform's own parameters.
 */
public class BuildConfig
{
	public final Platform platform;
	public final boolean publishing;
	public final boolean debug;
	private final Map<String, Object> buildParameters;

	/**
	 * With no platform parameters.
	 */
	public BuildConfig(Platform platform, boolean publishing, boolean debug)
	{
		this(platform, publishing, debug, null);
	}

	public BuildConfig(Platform platform, boolean publishing, boolean debug, Map<String, Object> buildParameters)
	{
		this.platform = platform;
		this.publishing = publishing;
		this.debug = debug;
		this.buildParameters = buildParameters == null ? Map.of() : buildParameters;
	}

	public boolean isPublishing()
	{
		return publishing;
	}

	public Map<String, Object> getBuildParameters()
	{
		return buildParameters;
	}
}
