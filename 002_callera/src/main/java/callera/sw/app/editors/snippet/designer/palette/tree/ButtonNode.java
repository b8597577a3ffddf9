package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * A button in the palette that runs an action.
 */
public class ButtonNode implements TreeNode
{
	private final ActionNode action;
	
	public ButtonNode(ActionNode action)
	{
		this.action = action;
	}
	
	public ActionNode getAction()
	{
		return action;
	}
}
