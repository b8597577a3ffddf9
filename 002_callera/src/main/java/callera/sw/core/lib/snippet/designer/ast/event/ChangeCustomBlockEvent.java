/*
 * An edit replacing the data of custom block cbID, with receiver receiverID, keeping old and new
 * data.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

import callera.core.lib.code.customblock.CustomBlock;

public record ChangeCustomBlockEvent(int cbID, int receiverID, CustomBlock oldData, CustomBlock newData) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
