package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * A line of text in the palette.
 */
public class LabelNode implements TreeNode
{
	private final String text;
	
	public LabelNode(String text)
	{
		this.text = text;
	}
	
	public String getText()
	{
		return text;
	}
}
