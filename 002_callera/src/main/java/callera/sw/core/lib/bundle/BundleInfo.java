package callera.sw.core.lib.bundle;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;

/**
 * How a game is packaged for one store: its bundle ID, shown name and versions.
 */
public class BundleInfo
{
	public String id;
	public String appName;
	public String version;
	public int internalVersion;

	public BundleInfo()
	{
		id = "com.yourcompany.gamename";
		appName = "My Game";
		version = "1.0.0";
		internalVersion = 1;
	}

	/**
	 * Reads the attributes writeToXML writes; missing ones keep their defaults.
	 */
	void readFromXML(Element e)
	{
		id = XmlHelper.readString(e, "id", id);
		appName = XmlHelper.readString(e, "appName", appName);
		version = XmlHelper.readString(e, "version", version);
		internalVersion = XmlHelper.readInt(e, "internalVersion", internalVersion);
	}

	public void writeToXML(Element e)
	{
		e.setAttribute("id", id);
		e.setAttribute("appName", appName);
		e.setAttribute("version", version);
		e.setAttribute("internalVersion", String.valueOf(internalVersion));
	}
}
