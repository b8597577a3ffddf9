/*
 * Warns about an attribute block that reaches its own snippet's attribute through class and
 * attribute names, and offers the snippet's own getter or setter block in its place.
 * getReplacement is worked out afresh for both hasQuickFix and applyFix, so the fix is offered
 * only while a variable with that display name exists. replaceBlock then does nothing if an
 * earlier fix in the same edit has already replaced the block.
 */
package callera.sw.core.lib.snippet.designer.errors;

import callera.core.issues.Severity;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * An attribute block reaches an attribute of its own snippet by name, where the snippet's getter
 * or setter block would do. The fix puts that block in its place, keeping a setter's value.
 */
public class IndirectAttributeReferenceError extends BlockError
{
    /**
     * className only goes into the message; finding the variable uses attributeName alone.
     */
    private final String className;
    private final String attributeName;

    public IndirectAttributeReferenceError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled, String className, String attributeName)
    {
        super(snippet, blockRange, block, enabled);
        this.className = className;
        this.attributeName = attributeName;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.WARNING;
    }

    @Override
    public String getIssueType()
    {
        return "block.attrref.indirect";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {className, attributeName};
    }

    /**
     * The snippet's getter or setter of the attribute, or null when the attribute is gone.
     */
    public AstBlock getReplacement()
    {
        Variable var = null;
        // The match on display name is exact, so case and spaces count; the first match in the
        // map's iteration order wins.
        for(Variable v : snippet.getVariables().values())
        {
            if(v.getDisplayName().equals(attributeName))
            {
                var = v;
                break;
            }
        }
        if(var == null)
        {
            return null;
        }
        // info tells whether the old block sets or gets, and at which field index its attribute
        // name sits.
        Definitions.AttributeReference.FieldInfo info = Definitions.AttributeReference.info(block);
        String tag = info.isSetter() ? Snippet.getVarSetterTag(snippet, var) : Snippet.getVarGetterTag(snippet, var);
        Definition def = snippet.getGame().getDefinitions().get(tag);
        // The new block starts from its definition's defaults and carries over only whether it is
        // commented out.
        AstBlock replacement = AstBlock.fromDefinition(def).withCommented(block.isCommented());
        if(info.isSetter())
        {
            // A setter's value sits right after the attribute name field, so with the name at
            // field 2, the value in field 3 becomes field 0 of the snippet's setter.
            replacement = replacement.withField(0, block.fields[info.attributeField() + 1]);
        }
        return replacement;
    }

    @Override
    public boolean hasQuickFix()
    {
        return getReplacement() != null;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        replaceBlock(edit, getReplacement());
    }
}
