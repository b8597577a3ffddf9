package callera.sw.core.lib.snippet.designer.ast.event;

import callera.sw.core.lib.snippet.designer.ast.AstGroup;

/**
 * A new anchor of ID id at (atX, atY) holding root.
 */
public record CreateAnchorEvent(int eventID, int atX, int atY, int id, AstGroup root) implements SnippetSourceEvent
{
}
