package callera.core.ext.engine;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.core.api.Version;
import callera.core.ext.ExtensionInfo;

/**
 * An engine extension: a folder of Haxe code, blocks and language files that games use. Its
 * info file is the same as a toolset extension's; icon.png is its icon and icons/ holds the
 * icons of its blocks.
 */
public class EngineExtension
{
	private static final Logger log = Logger.getLogger(EngineExtension.class);

	private final File path;
	private final ExtensionInfo info;
	private final List<ExtensionServices.ExtensionService> services;
	private Image icon;
	private boolean iconRead;

	public EngineExtension(File path) throws IOException
	{
		this.path = path;
		this.info = ExtensionInfo.read(path);
		this.services = ExtensionServices.parse(info.get("services", ""));
	}

	/**
	 * The key under which an extension's own language key is loaded.
	 */
	public static String toGlobalLangKey(String extensionID, String key)
	{
		return "ext." + extensionID + "." + key;
	}

	public String getID()
	{
		return info.getId();
	}

	public File getPath()
	{
		return path;
	}

	public ExtensionInfo getInfo()
	{
		return info;
	}

	public String getName()
	{
		return info.getName();
	}

	public Version getVersion()
	{
		return info.getVersion();
	}

	public String getWebsite()
	{
		return info.getWebsite();
	}

	/**
	 * The platforms the extension works on, "all" when not limited.
	 */
	public String getCompatibility()
	{
		return info.get("compatibility", "all");
	}

	public String getLangPrefix()
	{
		return toGlobalLangKey(getID(), "");
	}

	public String getBlockIconsLocation(String icon)
	{
		return new File(path, "icons" + File.separator + icon + ".png").getPath();
	}

	/**
	 * Whether games always use it, without a way to turn it off.
	 */
	public boolean isAlwaysEnabled()
	{
		return Boolean.parseBoolean(info.get("alwaysEnabled", "false"));
	}

	/**
	 * Whether its code is a haxelib, used by name rather than included from its folder.
	 */
	public boolean isHaxelib()
	{
		return Boolean.parseBoolean(info.get("haxelib", "false"));
	}

	public List<ExtensionServices.ExtensionService> getServices()
	{
		return services;
	}

	public synchronized Image getIcon()
	{
		if(!iconRead)
		{
			iconRead = true;
			File f = new File(path, "icon.png");
			if(f.exists())
			{
				try
				{
					icon = ImageIO.read(f);
				}
				catch(IOException e)
				{
					log.warn("Could not read " + f, e);
				}
			}
		}
		return icon;
	}

	@Override
	public String toString()
	{
		return getID();
	}
}
