/*
 * An edit adding receiver receiverID for custom block cbID, outside any edit area.
 */
package callera.sw.core.lib.snippet.designer.ast.event;

public record AddReceiverOnlyEvent(int cbID, int receiverID) implements SnippetSourceEvent
{
    @Override
    public int eventID()
    {
        return NO_AREA;
    }
}
