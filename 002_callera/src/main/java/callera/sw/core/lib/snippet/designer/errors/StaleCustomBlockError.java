package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * What is left of a custom block that was deleted. The fix removes it.
 */
public class StaleCustomBlockError extends SnippetError
{
    private final CustomBlock customBlock;

    public StaleCustomBlockError(Snippet snippet, CustomBlock customBlock)
    {
        super(snippet);
        this.customBlock = customBlock;
    }

    public CustomBlock getCustomBlock()
    {
        return customBlock;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.WARNING;
    }

    @Override
    public String getIssueType()
    {
        return "customblock.stale";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {customBlock.getName()};
    }

    @Override
    public boolean hasQuickFix()
    {
        return true;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        edit.removeCustomBlockOnly(customBlock.getID());
    }
}
