package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;

/**
 * Two enabled events of the snippet would generate the same function: two custom events, or two
 * custom blocks, of one name.
 */
public class DuplicateIdentifierError extends SnippetError
{
    private final String identifier;

    public DuplicateIdentifierError(Snippet snippet, String identifier)
    {
        super(snippet);
        this.identifier = identifier;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.ERROR;
    }

    @Override
    public String getIssueType()
    {
        return "snippet.duplicate";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {identifier};
    }
}
