package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstGroup;

/**
 * Carries where the removed anchor stood and what it held.
 */
public record RemoveAnchorEvent(int eventID, int x, int y, int id, AstGroup root) implements SnippetSourceEvent
{
}
