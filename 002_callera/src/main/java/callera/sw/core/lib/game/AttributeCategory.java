package callera.sw.core.lib.game;

/**
 * A named group that game attributes are sorted into in the attribute editor.
 */
public class AttributeCategory
{
	/**
	 * The category every new game starts with, ID 0.
	 */
	public static final AttributeCategory DEFAULT_CATEGORY = new AttributeCategory(0, "Default");

	private final int ID;
	private final String name;

	public AttributeCategory(int ID, String name)
	{
		this.ID = ID;
		this.name = name;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
