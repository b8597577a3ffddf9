/*
 * An edit removing a range of blocks; its edit area is read from the range's first reference
 * alone.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockRange;

/**
 * Carries the removed blocks as they were.
 */
public record BlocksRemovedEvent(BlockRange removedRange, AstGroup removedBlocks) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        // Only the first reference is consulted; the rest of the range doesn't affect the ID.
        return removedRange.getFirst().eventID;
    }
}
