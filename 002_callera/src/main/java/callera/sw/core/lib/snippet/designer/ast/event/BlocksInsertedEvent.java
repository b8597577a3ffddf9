package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.BlockReference;

/**
 * The blocks go in at the reference: at a position of a group, or (one block) into a field.
 */
public record BlocksInsertedEvent(BlockReference insertionReference, AstGroup inserted) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return insertionReference.eventID;
    }
}
