package callera.sw.core.lib.input;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * A named control of the game ("up", "action1", ...) and the keys (Java virtual key codes) that
 * press it. Controls are kept in game.xml.
 */
public class IControl extends EditableResource
{
	private final ArrayList<Integer> keys;

	public IControl(Game game, String name, int key, int ID)
	{
		this(game, name, new ArrayList<>(List.of(key)), ID);
	}

	public IControl(Game game, String name, ArrayList<Integer> keys, int ID)
	{
		super(game, name, "", ID);
		this.keys = new ArrayList<>(keys);
	}

	public ArrayList<Integer> getKeys()
	{
		return keys;
	}

	/**
	 * The key at the index, or 0 (no key) when there are fewer keys.
	 */
	public int getKey(int index)
	{
		return index < keys.size() ? keys.get(index) : 0;
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.control;
	}

	@Override
	public EditableResource copy()
	{
		return new IControl((Game) getProject(), getName(), keys, getID());
	}

	@Override
	public void setTo(Resource r)
	{
		setName(r.getName());
		keys.clear();
		keys.addAll(((IControl) r).keys);
	}

	/**
	 * A control refers to no other resource.
	 */
	@Override
	public void resolve()
	{
	}

	/**
	 * Controls have no picture.
	 */
	@Override
	public Image getSmallThumbnail()
	{
		return null;
	}

	@Override
	public boolean canBeAddedToFolder()
	{
		return false;
	}

	@Override
	public boolean canBeAddedToPack()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
