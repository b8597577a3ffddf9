package callera.core.platform;

import org.w3c.dom.Element;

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

	/**
	 * Reads the record from the attributes of its element: platform (the build string), path,
	 * time, debug and publishing. An attribute that is absent leaves its value as it was.
	 */
	public void readFromElement(Element e)
	{
		if(e.hasAttribute("platform"))
		{
			platform = PlatformManager.platformFromBuildString(e.getAttribute("platform"));
		}
		if(e.hasAttribute("path"))
		{
			buildPath = e.getAttribute("path");
		}
		if(e.hasAttribute("time"))
		{
			buildTime = Long.parseLong(e.getAttribute("time").trim());
		}
		if(e.hasAttribute("debug"))
		{
			debug = Boolean.parseBoolean(e.getAttribute("debug"));
		}
		if(e.hasAttribute("publishing"))
		{
			publishing = Boolean.parseBoolean(e.getAttribute("publishing"));
		}
	}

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
