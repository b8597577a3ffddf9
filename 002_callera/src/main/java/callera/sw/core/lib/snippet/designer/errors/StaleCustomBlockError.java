package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;

/**
 * What is left of a custom block that was deleted. The fix removes it.
 */
public class StaleCustomBlockError extends LeftoverCustomBlockError
{
    public StaleCustomBlockError(Snippet snippet, CustomBlock customBlock)
    {
        super(snippet, customBlock);
    }

    @Override
    public String getIssueType()
    {
        return "customblock.stale";
    }
}
