package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * A drawing block outside a shape block, in a game that doesn't draw to layers, has nothing to
 * draw on.
 */
public class DrawingWithoutShapeError extends BlockError
{
    public DrawingWithoutShapeError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled)
    {
        super(snippet, blockRange, block, enabled);
    }

    @Override
    public String getIssueType()
    {
        return "block.drawing";
    }
}
