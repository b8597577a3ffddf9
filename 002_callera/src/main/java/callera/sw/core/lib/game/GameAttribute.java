package callera.sw.core.lib.game;

import callera.core.lib.code.attribute.AttributeType;

/**
 * A game attribute: a named value of the whole game that behaviors read and change, sorted into
 * a category.
 */
public class GameAttribute
{
	private final Game game;
	private final int ID;
	private final int categoryID;
	private final String name;
	private final AttributeType type;
	private final Object value;

	/**
	 * @param categoryID the attribute category, -1 for none
	 * @param value the value it starts the game with
	 */
	public GameAttribute(Game game, int ID, int categoryID, String name, AttributeType type, Object value)
	{
		this.game = game;
		this.ID = ID;
		this.categoryID = categoryID;
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public Game getGame()
	{
		return game;
	}

	public int getID()
	{
		return ID;
	}

	public int getCategoryID()
	{
		return categoryID;
	}

	public String getName()
	{
		return name;
	}

	public AttributeType getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
