package callera.sw.app.editors.snippet.designer.palette.tree;

import callera.core.lib.code.design.Definition;
import callera.sw.core.lib.snippet.designer.Definitions;

/**
 * A row of blocks given by their definitions.
 */
public class BlockDefNode extends BlockNode<Definitions>
{
	private final Definition[] defs;
	
	public BlockDefNode(Definition... defs)
	{
		this.defs = defs;
	}
	
	@Override
	public Definition[] getTags()
	{
		return defs;
	}
	
	/**
	 * The game's definition of the tag: changes to the block and its removal update it in place.
	 */
	@Override
	public Definition getDef(Definitions source, int index)
	{
		return source.get(defs[index].tag);
	}
}
