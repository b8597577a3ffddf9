/*
 * An edit renaming a behavior event's edit area from oldName to newName.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.BehaviorEvent;

public record RenameEditAreaEvent(BehaviorEvent event, String oldName, String newName) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return event.getID();
    }
}
