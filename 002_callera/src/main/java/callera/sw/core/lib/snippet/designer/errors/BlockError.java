package callera.sw.core.lib.snippet.designer.errors;

import java.util.ArrayList;
import java.util.List;

import callera.core.issues.Severity;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * An issue with one block. enabled is false for a block that doesn't run: commented out, in a
 * disabled event, or not under an event block.
 */
public abstract class BlockError extends SnippetError
{
    public final BlockReference blockRange;
    public final AstBlock block;
    public final boolean enabled;

    protected BlockError(Snippet snippet, BlockReference blockRange, AstBlock block, boolean enabled)
    {
        super(snippet);
        this.blockRange = blockRange;
        this.block = block;
        this.enabled = enabled;
    }

    @Override
    public Severity getSeverity()
    {
        return Severity.ERROR;
    }

    /**
     * The block's tag, unless the issue names more.
     */
    @Override
    protected String[] infoArgs()
    {
        return new String[] {block.def.tag};
    }

    @Override
    public List<Object> getBreadcrumb()
    {
        List<Object> crumbs = new ArrayList<>(super.getBreadcrumb());
        if(snippet.getEvents().get(blockRange.eventID) instanceof BehaviorEvent event)
        {
            crumbs.add(event);
        }
        return crumbs;
    }

    @Override
    protected void showInDesigner(SnippetDesignerHolder holder)
    {
        holder.getSnippetDesigner().highlightBlockReference(blockRange);
    }

    /**
     * Whether the reference still leads to this block; a fix made earlier in the same edit may
     * have replaced it.
     */
    protected boolean stillInPlace()
    {
        return snippet.getDesignSource().resolve(blockRange) instanceof BlockPath path && path.lastNode() == block;
    }

    /**
     * Puts the replacement where the block is. Nothing happens when the block isn't in place
     * anymore.
     */
    protected void replaceBlock(SnippetSourceEditHandle edit, AstBlock replacement)
    {
        if(!stillInPlace())
        {
            return;
        }
        edit.removeBlocks(new BlockRange(blockRange));
        edit.insertBlocks(blockRange, new AstGroup(List.of(replacement)));
    }
}
