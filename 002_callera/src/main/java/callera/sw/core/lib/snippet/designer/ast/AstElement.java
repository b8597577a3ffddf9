package callera.sw.core.lib.snippet.designer.ast;

/**
 * A node of a snippet's design-mode tree: the source, an edit area, an anchor, a group, a block or
 * a field value. Every node but the source is immutable; an edit builds new nodes up to the edit
 * area.
 */
public interface AstElement
{
}
