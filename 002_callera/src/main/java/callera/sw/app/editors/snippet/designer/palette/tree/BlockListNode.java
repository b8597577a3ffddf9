package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * A place in the palette that the block list provider registered under the source name fills.
 */
public class BlockListNode implements TreeNode
{
	private final String source;
	
	public BlockListNode(String source)
	{
		this.source = source;
	}
	
	public String getSource()
	{
		return source;
	}
}
