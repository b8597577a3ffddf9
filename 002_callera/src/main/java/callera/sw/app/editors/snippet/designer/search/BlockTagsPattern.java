/*
 * Matches a block whose definition's tag the set contains, by the set's own lookup; an empty set
 * matches no block.
 */
package callera.sw.app.editors.snippet.designer.search;

import java.util.Set;

import callera.sw.core.lib.snippet.designer.ast.AstBlock;

/**
 * Finds the blocks of any of the tags.
 */
public class BlockTagsPattern implements BlockPattern
{
	private final Set<String> tags;
	
	public BlockTagsPattern(Set<String> tags)
	{
		this.tags = tags;
	}
	
	@Override
	public boolean matchesBlock(AstBlock block)
	{
		return tags.contains(block.def.tag);
	}
}
