package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * The block is deprecated, or has a newer form its converter turns it into. A block that still
 * generates code only warns. The fix converts the block.
 */
public class DeprecatedBlockError extends BlockError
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

    @Override
    protected String[] infoArgs()
    {
        return new String[] {block.def.tag};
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
