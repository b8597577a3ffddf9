/*
 * Base of the warnings about a custom block that is only partly in place. Subclasses such as
 * StaleCustomBlockError add only an issue type, while this class gives the severity, the message
 * argument and a fix that is always offered.
 */
package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * A custom block that is only partly there, as left by a deletion. The fix removes the custom
 * block.
 */
public abstract class LeftoverCustomBlockError extends SnippetError
{
    private final CustomBlock customBlock;

    protected LeftoverCustomBlockError(Snippet snippet, CustomBlock customBlock)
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
        // The fix finds the custom block by its ID rather than by a block position, so unlike the
        // block fixes it makes no check of where anything sits in the source.
        edit.removeCustomBlockOnly(customBlock.getID());
    }
}
