/*
 * An edit moving an anchor; the record's eventID component answers eventID().
 */
package callera.sw.core.lib.snippet.designer.ast.event;

public record MoveAnchorEvent(int eventID, int anchorID, int oldX, int oldY, int newX, int newY) implements SnippetSourceEvent
{
}
