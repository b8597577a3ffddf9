package callera.core.ext.addon;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import callera.core.ext.engine.ExtensionInstance;

/**
 * What one extension adds at the addon points of the program: at most one piece of addon data
 * per point.
 */
public class Addon
{
	/**
	 * A place in the program that extensions can add to, with the kind of data it takes.
	 */
	public record AddonPoint<T extends AddonData>(String id, Class<T> dataClass) {}

	/**
	 * What an extension adds at a point.
	 */
	public interface AddonData
	{
		/**
		 * The class the data is filed under; its own class unless overridden.
		 */
		default Class<? extends AddonData> getAddonClass()
		{
			return getClass();
		}
	}

	/**
	 * Reads addon data of one kind from an extension's files.
	 */
	public interface AddonDataReader
	{
		AddonData read(ExtensionInstance owner, String name, Element e);
	}

	/**
	 * A kind of addon data, by the tag it is written under.
	 */
	public record AddonDataType(String tag, AddonDataReader reader) {}

	private final Object owner;
	private final Map<AddonPoint<?>, AddonData> data = new LinkedHashMap<>();

	/**
	 * @param owner the extension the addon is of
	 */
	public Addon(Object owner)
	{
		this.owner = owner;
	}

	public Object getOwner()
	{
		return owner;
	}

	public <T extends AddonData> void setAddon(AddonPoint<T> point, T value)
	{
		data.put(point, value);
	}

	/**
	 * The data at the point, or null when this addon adds nothing there.
	 */
	public <T extends AddonData> T getAddon(AddonPoint<T> point)
	{
		AddonData d = data.get(point);
		return point.dataClass().isInstance(d) ? point.dataClass().cast(d) : null;
	}

	Map<AddonPoint<?>, AddonData> getAll()
	{
		return data;
	}
}
