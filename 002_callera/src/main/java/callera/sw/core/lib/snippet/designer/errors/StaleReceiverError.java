package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * A receiver no heading block in the snippet uses, or one of a custom block the snippet doesn't
 * hold. The fix removes the receiver.
 */
public class StaleReceiverError extends SnippetError
{
    private final Snippet.Receiver receiver;

    public StaleReceiverError(Snippet snippet, Snippet.Receiver receiver)
    {
        super(snippet);
        this.receiver = receiver;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.WARNING;
    }

    @Override
    public String getIssueType()
    {
        return "receiver.stale";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {String.valueOf(receiver.ID()), String.valueOf(receiver.customBlockID())};
    }

    @Override
    public boolean hasQuickFix()
    {
        return true;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        edit.removeReceiverOnly(receiver.ID());
    }
}
