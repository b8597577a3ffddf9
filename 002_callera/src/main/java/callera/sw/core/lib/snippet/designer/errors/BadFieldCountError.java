package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * The block's fields don't fit its definition. The fix keeps the fields the definition has room
 * for, fills the others with their defaults and drops the rest.
 */
public class BadFieldCountError extends BlockError
{
    public BadFieldCountError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled)
    {
        super(snippet, blockRange, block, enabled);
    }

    @Override
    public String getIssueType()
    {
        return "block.fieldcount";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {block.def.tag, String.valueOf(block.fields.length), String.valueOf(block.def.fields.length)};
    }

    @Override
    public boolean hasQuickFix()
    {
        return true;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        AstBlock fitted = AstBlock.fromDefinition(block.def).withGroup(block.group).withCommented(block.isCommented());
        for(int i = 0; i < Math.min(block.fields.length, block.def.fields.length); i++)
        {
            fitted = fitted.withField(i, block.fields[i]);
        }
        replaceBlock(edit, fitted);
    }
}
