package callera.sw.app.editors.snippet.designer.block;

import java.util.List;

import callera.sw.app.editors.snippet.designer.InteractiveArea;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;

/**
 * A run of consecutive blocks of one group, from the first to the last, or a single block, which
 * may be one plugged into a field.
 */
public class BlockSelection
{
	private final Block first;
	private final Block last;
	
	public BlockSelection(Block single)
	{
		this(single, single);
	}
	
	/**
	 * Both blocks must be in the same group, first not below last.
	 */
	public BlockSelection(Block first, Block last)
	{
		this.first = first;
		this.last = last;
	}
	
	/**
	 * The blocks the designer shows for the range.
	 */
	public static BlockSelection fromReference(SnippetDesigner designer, BlockRange range)
	{
		return new BlockSelection(designer.getBlockFromReference(range.getFirst()), designer.getBlockFromReference(range.getLast()));
	}
	
	public Block getFirst()
	{
		return first;
	}
	
	public Block getLast()
	{
		return last;
	}
	
	public boolean isSingleBlock()
	{
		return first == last;
	}
	
	/**
	 * The blocks from the first to the last, top to bottom.
	 */
	public List<Block> getBlocks()
	{
		Group g = first.getParentGroup();
		if(g == null || isSingleBlock())
		{
			return List.of(first);
		}
		return List.copyOf(g.getBlocks().subList(g.indexOf(first), g.indexOf(last) + 1));
	}
	
	/**
	 * Whether the blocks are part of the group.
	 */
	public boolean isSubgroupOf(Group g)
	{
		return first.getParentGroup() == g && last.getParentGroup() == g;
	}
	
	/**
	 * The range of the blocks in their area.
	 */
	public BlockRange toReference()
	{
		InteractiveArea area = (InteractiveArea) first.getContainer();
		return new BlockRange(area.blockReference(first), area.blockReference(last));
	}
}
