/*
 * An edit removing variable oldVarID, carrying its data oldVar; no edit area is touched.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.Variable;

public record RemoveVariableEvent(int oldVarID, Variable oldVar) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
