package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * This custom block has no receiver in the snippet. The fix removes the custom block.
 */
public class CustomBlockMissingReceiverError extends SnippetError
{
    private final CustomBlock customBlock;

    public CustomBlockMissingReceiverError(Snippet snippet, CustomBlock customBlock)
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
        return "customblock.noreceiver";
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
