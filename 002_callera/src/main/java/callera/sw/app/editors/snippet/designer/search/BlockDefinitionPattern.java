/*
 * Matches a block only when its definition's tag equals the given tag exactly, compared with
 * equals, so case counts.
 */
package callera.sw.app.editors.snippet.designer.search;

import callera.sw.core.lib.snippet.designer.ast.AstBlock;

/**
 * Finds the blocks of one tag.
 */
public class BlockDefinitionPattern implements BlockPattern
{
	private final String tag;
	
	public BlockDefinitionPattern(String tag)
	{
		this.tag = tag;
	}
	
	@Override
	public boolean matchesBlock(AstBlock block)
	{
		return block.def.tag.equals(tag);
	}
}
