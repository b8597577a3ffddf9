package callera.sw.core.lib.bundle;

import org.w3c.dom.Element;

/**
 * The stores a game can be published to, each with its own bundle settings.
 */
public enum AppStore
{
	APP_STORE("appstore"),
	GOOGLE_PLAY("googleplay"),
	MAC_APP_STORE("macappstore"),
	WINDOWS_STORE("windowsstore");

	/**
	 * The store's name in game.xml.
	 */
	public final String name;

	private AppStore(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @throws IllegalArgumentException for a name no store has
	 */
	public static AppStore fromName(String name)
	{
		for(AppStore store : values())
		{
			if(store.name.equals(name))
			{
				return store;
			}
		}
		throw new IllegalArgumentException("Unknown store: " + name);
	}

	/**
	 * Reads a bundle element as BundleInfo.writeToXML writes it, into this store's kind of bundle.
	 */
	public BundleInfo readBundle(Element e)
	{
		BundleInfo bundle = this == WINDOWS_STORE ? new WindowsStoreBundleInfo() : new BundleInfo();
		bundle.readFromXML(e);
		return bundle;
	}
}
