package callera.sw.core.lib.snippet.designer.codebuilder.errors;

import java.util.Set;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.core.lib.snippet.designer.errors.SnippetError;

/**
 * A variable named like a macro of Android's C library headers: the C++ the Android build
 * generates from the Haxe code doesn't compile with such a member name.
 */
public class AndroidConstantError extends SnippetError
{
    /**
     * The character class macros of the C library's ctype.h.
     */
    public static final Set<String> CONSTANTS = Set.of("_U", "_L", "_N", "_S", "_P", "_C", "_X", "_B");

    private final Variable variable;

    public AndroidConstantError(Snippet snippet, Variable variable)
    {
        super(snippet);
        this.variable = variable;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.WARNING;
    }

    @Override
    public String getIssueType()
    {
        return "snippet.androidconstant";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {variable.getDisplayName(), variable.getName()};
    }

    @Override
    protected void showInDesigner(SnippetDesignerHolder holder)
    {
        holder.getSnippetDesigner().showVariable(variable);
    }
}
