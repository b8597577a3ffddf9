package callera.sw.app.editors.snippet.designer.palette.tree;

import javax.swing.ImageIcon;

/**
 * A heading between the blocks of the palette, with a button for an action when it has one.
 */
public class HeaderNode implements TreeNode
{
	private final String title;
	private final ActionNode action;
	private final ImageIcon icon;
	
	public HeaderNode(String title)
	{
		this(title, null, null);
	}
	
	/**
	 * @param action null for none
	 * @param icon the action button's icon; null for the default one
	 */
	public HeaderNode(String title, ActionNode action, ImageIcon icon)
	{
		this.title = title;
		this.action = action;
		this.icon = icon;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public ActionNode getAction()
	{
		return action;
	}
	
	public ImageIcon getIcon()
	{
		return icon;
	}
}
