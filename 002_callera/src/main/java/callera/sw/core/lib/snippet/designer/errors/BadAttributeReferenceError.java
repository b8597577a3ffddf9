package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * An attribute block names a behavior, or an attribute of it, that doesn't exist. A name that
 * isn't typed in is null.
 */
public class BadAttributeReferenceError extends BlockError
{
    private final String behaviorName;
    private final String attributeName;

    public BadAttributeReferenceError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled, String behaviorName, String attributeName)
    {
        super(snippet, blockRange, block, enabled);
        this.behaviorName = behaviorName;
        this.attributeName = attributeName;
    }

    @Override
    public String getIssueType()
    {
        return "block.attrref";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {String.valueOf(behaviorName), String.valueOf(attributeName)};
    }
}
