/*
 * An edit adding variable var under ID varID; no edit area is touched.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.snippet.Variable;

public record AddVariableEvent(int varID, Variable var) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
