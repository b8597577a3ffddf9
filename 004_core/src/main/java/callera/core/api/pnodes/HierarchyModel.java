package callera.core.api.pnodes;

/**
 * A tree of leaves and branches as a view shows it: the root and the class that tells a branch
 * from a leaf.
 */
public class HierarchyModel<L, B extends L>
{
	private final B root;
	private final Class<B> branchClass;
	private boolean uniqueLeafNames = true;

	public HierarchyModel(B root, Class<L> leafClass, Class<B> branchClass)
	{
		this.root = root;
		this.branchClass = branchClass;
	}

	public B getRoot()
	{
		return root;
	}

	/**
	 * Whether leaves in one branch must have different names, as when the user renames them.
	 */
	public void setUniqueLeafNames(boolean uniqueLeafNames)
	{
		this.uniqueLeafNames = uniqueLeafNames;
	}

	public boolean isBranch(L node)
	{
		return branchClass.isInstance(node);
	}
}
