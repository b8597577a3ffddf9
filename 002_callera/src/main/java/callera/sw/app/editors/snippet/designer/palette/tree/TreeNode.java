package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * A node of a listing read from an extension's files: the block palette or the list of events.
 */
public interface TreeNode
{
}
