package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;

/**
 * This custom block has no receiver in the snippet. The fix removes the custom block.
 */
public class CustomBlockMissingReceiverError extends LeftoverCustomBlockError
{
    public CustomBlockMissingReceiverError(Snippet snippet, CustomBlock customBlock)
    {
        super(snippet, customBlock);
    }

    @Override
    public String getIssueType()
    {
        return "customblock.noreceiver";
    }
}
