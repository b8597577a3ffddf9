package callera.sw.core.lib.snippet.designer.errors;

import callera.core.lib.code.snippet.Snippet;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * A field of the block holds what its type doesn't accept, for the given reason. When the field
 * must hold a block of a certain definition (attachedBlock), the fix puts a new one in.
 */
public class InvalidFieldError extends BlockError
{
    public final String reason;
    public final int fieldIndex;
    private final boolean attachedBlock;

    public InvalidFieldError(Snippet snippet, BlockReference blockRange, boolean enabled, AstBlock block, String reason, int fieldIndex, boolean attachedBlock)
    {
        super(snippet, blockRange, block, enabled);
        this.reason = reason;
        this.fieldIndex = fieldIndex;
        this.attachedBlock = attachedBlock;
    }

    @Override
    public String getIssueType()
    {
        return "block.field";
    }

    @Override
    protected String[] infoArgs()
    {
        return new String[] {block.def.tag, String.valueOf(fieldIndex), reason};
    }

    @Override
    public boolean hasQuickFix()
    {
        return attachedBlock;
    }

    @Override
    public void applyFix(SnippetSourceEditHandle edit)
    {
        if(stillInPlace())
        {
            edit.setField(blockRange.appendIndex(fieldIndex), AstBlock.fromDefinition(block.def.attachedDefs[fieldIndex]));
        }
    }
}
