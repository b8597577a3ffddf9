package callera.sw.core.lib.actorgroup;

/**
 * A group of actors, for collisions and for picking actors in behaviors. The five built-in
 * groups exist in every game and are never written to game.xml; the others are the user's.
 */
public class ActorGroup
{
	public static final ActorGroup PLAYER_GROUP = new ActorGroup(0, "Players", "", true);
	public static final ActorGroup TILE_GROUP = new ActorGroup(1, "Tiles", "", true);
	public static final ActorGroup REGION_GROUP = new ActorGroup(2, "Regions", "", true);
	public static final ActorGroup ACTOR_GROUP = new ActorGroup(3, "Actors", "", true);
	public static final ActorGroup DOODADS_GROUP = new ActorGroup(4, "Doodads", "", true);

	private final int ID;
	private final String name;
	private final String description;
	private final boolean isDefault;

	public ActorGroup(int ID, String name, String description)
	{
		this(ID, name, description, false);
	}

	private ActorGroup(int ID, String name, String description, boolean isDefault)
	{
		this.ID = ID;
		this.name = name;
		this.description = description;
		this.isDefault = isDefault;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * Whether this is one of the built-in groups.
	 */
	public boolean isDefault()
	{
		return isDefault;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
