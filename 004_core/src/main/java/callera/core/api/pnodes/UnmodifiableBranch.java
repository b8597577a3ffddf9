package callera.core.api.pnodes;

/**
 * A branch that only groups other nodes; the user cannot rename or remove it.
 */
public class UnmodifiableBranch extends DefaultBranch
{
	public UnmodifiableBranch(String name)
	{
		super(name, null);
	}

	@Override
	public boolean isModifiable()
	{
		return false;
	}
}
