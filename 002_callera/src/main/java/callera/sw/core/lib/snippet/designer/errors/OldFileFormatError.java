package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.SnippetFormatUpdateHelper;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * The design source is in an older format, with all blocks in edit area -1. The fix converts it
 * the way the designer does on opening it: the events and the source are replaced, so it goes
 * after any other fix of the snippet.
 */
public class OldFileFormatError extends SnippetError
{
    private final String format;

    public OldFileFormatError(Snippet snippet, String format)
    {
        super(snippet);
        this.format = format;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.WARNING;
    }

    @Override
    public String getIssueType()
    {
        return "snippet.oldformat";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {format};
    }

    @Override
    public boolean hasQuickFix()
    {
        return true;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        if(SnippetFormatUpdateHelper.getConversionResult(snippet, snippet.getDesignSource()) instanceof SnippetFormatUpdateHelper.SnippetConversionResult result)
        {
            snippet.getEvents().clear();
            snippet.getEvents().putAll(result.events());
            snippet.setDesignSource(result.snippetSource());
        }
    }
}
