package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;

/**
 * A receiver whose heading block is in the snippet belongs to a custom block the snippet doesn't
 * hold.
 */
public class ReceiverMissingCustomBlockError extends SnippetError
{
    private final Snippet.Receiver receiver;

    public ReceiverMissingCustomBlockError(Snippet snippet, Snippet.Receiver receiver)
    {
        super(snippet);
        this.receiver = receiver;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.ERROR;
    }

    @Override
    public String getIssueType()
    {
        return "receiver.nocustomblock";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {String.valueOf(receiver.ID()), String.valueOf(receiver.customBlockID())};
    }
}
