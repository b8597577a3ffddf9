package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * An issue with a block that the game's converter for its tag may turn into a working one. The
 * fix converts the block.
 */
public abstract class ConvertibleBlockError extends BlockError
{
    protected ConvertibleBlockError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled)
    {
        super(snippet, blockRange, block, enabled);
    }

    /**
     * The block as the game's converter for its tag turns it into, or null if none turns it into
     * a block.
     */
    private AstBlock converted()
    {
        var defs = snippet.getGame().getDefinitions();
        return defs.hasConverter(block) && defs.convertBlock(snippet, block.def.tag, block) instanceof AstBlock b ? b : null;
    }

    @Override
    public boolean hasQuickFix()
    {
        return converted() != null;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        replaceBlock(edit, converted());
    }
}
