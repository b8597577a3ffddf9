package callera.core.platform;

/**
 * What a build made: where, when, for which platform, and how.
 */
public class BuildRecord
{
	private Platform platform;
	private String buildPath;
	private long buildTime;
	private boolean debug;
	private boolean publishing;

	public Platform getPlatform()
	{
		return platform;
	}

	public void setPlatform(Platform platform)
	{
		this.platform = platform;
	}

	public String getBuildPath()
	{
		return buildPath;
	}

	public void setBuildPath(String buildPath)
	{
		this.buildPath = buildPath;
	}

	/**
	 * When the build was made, in milliseconds since 1970.
	 */
	public long getBuildTime()
	{
		return buildTime;
	}

	public void setBuildTime(long buildTime)
	{
		this.buildTime = buildTime;
	}

	public boolean isDebug()
	{
		return debug;
	}

	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}

	public boolean isPublishing()
	{
		return publishing;
	}

	public void setPublishing(boolean publishing)
	{
		this.publishing = publishing;
	}
}
