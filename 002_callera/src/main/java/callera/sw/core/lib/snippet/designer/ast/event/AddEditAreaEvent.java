/*
 * An edit adding an edit area for a behavior event; eventID() reads that event's ID, naming the
 * new area.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.BehaviorEvent;
import callera.sw.core.lib.snippet.designer.ast.AstEditArea;

public record AddEditAreaEvent(BehaviorEvent event, AstEditArea source) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return event.getID();
    }
}
