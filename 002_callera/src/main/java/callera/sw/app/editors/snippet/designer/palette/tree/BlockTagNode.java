package callera.sw.app.editors.snippet.designer.palette.tree;

import callera.core.lib.code.design.Definition;
import callera.sw.core.lib.snippet.designer.Definitions;

/**
 * A row of blocks named by their tags, as the palette file lists them.
 */
public class BlockTagNode extends BlockNode<Definitions>
{
	private final String[] tags;
	
	public BlockTagNode(String[] tags)
	{
		this.tags = tags;
	}
	
	@Override
	public String[] getTags()
	{
		return tags;
	}
	
	@Override
	public Definition getDef(Definitions defs, int index)
	{
		return defs.get(tags[index]);
	}
}
