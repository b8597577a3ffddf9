package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * newPosition indexes the tree as it stands once the blocks are taken out. The edit area of the
 * event is the one the blocks move to.
 */
public record BlocksMovedEvent(BlockRange initialPosition, BlockReference newPosition, AstGroup movedBlocks) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return newPosition.eventID;
    }
}
