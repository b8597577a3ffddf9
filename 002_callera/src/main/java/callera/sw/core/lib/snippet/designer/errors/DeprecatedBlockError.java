package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * The block is deprecated, or has a newer form its converter turns it into. A block that still
 * generates code only warns. The fix converts the block.
 */
public class DeprecatedBlockError extends ConvertibleBlockError
{
    private final boolean stillWorks;

    public DeprecatedBlockError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled, boolean stillWorks)
    {
        super(snippet, blockRange, block, enabled);
        this.stillWorks = stillWorks;
    }

    @Override
    public Severity getSeverity()
    {
        return stillWorks ? Severity.WARNING : Severity.ERROR;
    }

    @Override
    public String getIssueType()
    {
        return "block.deprecated";
    }
}
