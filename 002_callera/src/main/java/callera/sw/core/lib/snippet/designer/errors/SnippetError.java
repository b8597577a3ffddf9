package callera.sw.core.lib.snippet.designer.errors;

import javax.swing.SwingUtilities;

import callera.core.SWC;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.error.ResourceError;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * An issue in the design source or the custom blocks of a snippet. Its text is the phrase
 * "issue.TYPE.info" with the arguments of infoArgs. Fixes of several issues of one snippet run in
 * one edit of its source.
 */
public abstract class SnippetError extends ResourceError
{
    protected static final LanguagePack lang = LanguagePack.get();

    public final Snippet snippet;

    protected SnippetError(Snippet snippet)
    {
        super(snippet);
        this.snippet = snippet;
    }

    public Snippet getSnippet()
    {
        return snippet;
    }

    protected abstract String[] infoArgs();

    @Override
    public String getInfoText()
    {
        return lang.get("issue." + getIssueType() + ".info", infoArgs());
    }

    /**
     * Opens the snippet, then shows what the issue is about (see showInDesigner).
     */
    @Override
    public void goToSource()
    {
        SWC.get(Workspace.class).openResource(snippet, false).onSuccess(SwingUtilities::invokeLater, () ->
        {
            if(SnippetDesignerHolder.fromResource(snippet) instanceof SnippetDesignerHolder holder)
            {
                holder.showSnippetDesigner();
                showInDesigner(holder);
            }
        });
    }

    protected void showInDesigner(SnippetDesignerHolder holder)
    {
    }

    @Override
    public void applyFix()
    {
        try(SnippetSourceEditHandle edit = snippet.getDesignSource().startEdit(null))
        {
            applyFix(edit);
        }
    }

    /**
     * Fixes the issue within an edit of the snippet's source; only called when hasQuickFix is
     * true.
     */
    public void applyFix(SnippetSourceEditHandle edit)
    {
        throw new UnsupportedOperationException("Issue " + getIssueType() + " has no quick fix.");
    }
}
