/*
 * Reports an error for a custom block whose text doesn't match its fields, filed under the snippet
 * that holds the custom block, with a message that names the block and gives the reason.
 */
package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.customblock.CustomBlock;

/**
 * The text of a custom block doesn't fit its fields, for the given reason.
 */
public class CustomBlockSpecError extends SnippetError
{
    private final CustomBlock customBlock;
    private final String reason;

    public CustomBlockSpecError(CustomBlock customBlock, String reason)
    {
        // There is no separate snippet argument; the issue belongs to the custom block's parent
        // snippet.
        super(customBlock.getParentSnippet());
        this.customBlock = customBlock;
        this.reason = reason;
    }

    public CustomBlock getCustomBlock()
    {
        return customBlock;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.ERROR;
    }

    @Override
    public String getIssueType()
    {
        return "customblock.spec";
    }

    @Override
    protected String[] infoArgs()
    {
        // The phrase gets two arguments in this order: the custom block's name, then the reason
        // text.
        return new String[] {customBlock.getName(), reason};
    }
}
