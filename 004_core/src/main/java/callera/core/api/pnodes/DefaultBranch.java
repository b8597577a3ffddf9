package callera.core.api.pnodes;

import java.util.ArrayList;
import java.util.List;

/**
 * A node that holds other nodes, in order.
 */
public class DefaultBranch extends DefaultLeaf
{
	private final List<DefaultLeaf> items = new ArrayList<>();

	public DefaultBranch(String name, Object userData)
	{
		super(name, userData);
	}

	public void addItem(DefaultLeaf item)
	{
		item.setParent(this);
		items.add(item);
	}

	public void removeItem(DefaultLeaf item)
	{
		if(items.remove(item))
		{
			item.setParent(null);
		}
	}

	/**
	 * The nodes in this branch; the list may be sorted in place.
	 */
	public List<DefaultLeaf> getItems()
	{
		return items;
	}

	/**
	 * @return the first node in this branch with the name, or null
	 */
	public DefaultLeaf getItemByName(String name)
	{
		for(DefaultLeaf item : items)
		{
			if(item.getName().equals(name))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * Whether the user may rename or remove the branch.
	 */
	public boolean isModifiable()
	{
		return true;
	}
}
