/*
 * An edit toggling a behavior event's edit area, whose ID gives eventID().
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.BehaviorEvent;

public record ToggleEditAreaEvent(BehaviorEvent event) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return event.getID();
    }
}
