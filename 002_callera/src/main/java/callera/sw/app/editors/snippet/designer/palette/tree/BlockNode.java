package callera.sw.app.editors.snippet.designer.palette.tree;

import callera.core.lib.code.design.Definition;

/**
 * A row of blocks in the palette, shown side by side.
 *
 * @param <S> what the blocks' definitions are looked up in
 */
public abstract class BlockNode<S> implements TreeNode
{
	/**
	 * The blocks of the row, as tags or as definitions.
	 */
	public abstract Object[] getTags();
	
	/**
	 * The definition of the row's block at the index.
	 */
	public abstract Definition getDef(S source, int index);
}
