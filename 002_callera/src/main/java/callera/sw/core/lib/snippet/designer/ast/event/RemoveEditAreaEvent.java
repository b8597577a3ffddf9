/*
 * An edit dropping an edit area; eventID() reads the removed behavior event's ID, so listeners
 * learn which area is gone.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.BehaviorEvent;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;

/**
 * Carries the removed event and its blocks.
 */
public record RemoveEditAreaEvent(BehaviorEvent event, AstEditArea source) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return event.getID();
    }
}
