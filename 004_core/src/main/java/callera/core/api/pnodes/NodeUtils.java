package callera.core.api.pnodes;

import java.util.function.Consumer;

public final class NodeUtils
{
	private NodeUtils()
	{
	}

	/**
	 * Runs the action on every node under the branch that is not a branch itself, depth first.
	 */
	public static void recursiveRun(DefaultBranch branch, Consumer<Object> action)
	{
		for(DefaultLeaf item : branch.getItems())
		{
			if(item instanceof DefaultBranch b)
			{
				recursiveRun(b, action);
			}
			else
			{
				action.accept(item);
			}
		}
	}
}
