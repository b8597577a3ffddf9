/*
 * An edit commenting or uncommenting the referenced block, in the area the reference points to.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.BlockReference;

public record BlockCommentEvent(BlockReference blockReference, boolean commented) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return blockReference.eventID;
    }
}
