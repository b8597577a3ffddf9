package callera.app.comp.tree;

import javax.swing.JTree;

/**
 * Helpers for JTrees.
 */
public final class TreeUtilities
{
	private TreeUtilities() {}

	/**
	 * Expands every branch, including those that expanding shows.
	 */
	public static void expandAllRows(JTree tree)
	{
		for (int row = 0; row < tree.getRowCount(); row++)
		{
			tree.expandRow(row);
		}
	}
}
