package callera.sw.app.editors.snippet.designer.search;

import callera.sw.core.lib.snippet.designer.ast.AstBlock;

/**
 * Which blocks a search finds.
 */
public interface BlockPattern
{
	boolean matchesBlock(AstBlock block);
}
