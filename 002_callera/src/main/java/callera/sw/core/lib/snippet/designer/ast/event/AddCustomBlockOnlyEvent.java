/*
 * An edit adding custom block cb under ID cbID on its own; it touches no edit area.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.customblock.CustomBlock;

public record AddCustomBlockOnlyEvent(int cbID, CustomBlock cb) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
