package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * No definition is known for the block's tag, or an attribute block names another snippet. When a
 * converter for the tag has come up since, the fix converts the block.
 */
public class UnknownBlockError extends ConvertibleBlockError
{
    public UnknownBlockError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled)
    {
        super(snippet, blockRange, block, enabled);
    }

    @Override
    public String getIssueType()
    {
        return "block.unknown";
    }
}
