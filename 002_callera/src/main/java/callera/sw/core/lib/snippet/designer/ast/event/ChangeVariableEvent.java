/*
 * An edit replacing variable varID's data, carrying old and new versions, outside any edit area.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.Variable;

public record ChangeVariableEvent(int varID, Variable oldData, Variable newData) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
