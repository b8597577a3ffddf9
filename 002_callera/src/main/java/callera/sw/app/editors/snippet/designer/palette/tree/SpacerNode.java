package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * A gap between the rows of the palette.
 */
public class SpacerNode implements TreeNode
{
}
