package callera.core.api.pnodes;

/**
 * A named node of a tree that carries an object of the caller's.
 */
public class DefaultLeaf
{
	private String name;
	private final Object userData;
	private DefaultBranch parent;

	public DefaultLeaf(String name, Object userData)
	{
		this.name = name;
		this.userData = userData;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Object getUserData()
	{
		return userData;
	}

	/**
	 * The branch the node is in, or null for a root.
	 */
	public DefaultBranch getParent()
	{
		return parent;
	}

	void setParent(DefaultBranch parent)
	{
		this.parent = parent;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
