package callera.sw.app.editors.snippet.designer.palette.tree;

/**
 * What a palette button does: a base action ("help", "settings", "url", "addVar" or
 * "addGameVar") with its argument, under a name.
 */
public class ActionNode implements TreeNode
{
	private final String name;
	private final String baseAction;
	private final String argument;
	
	public ActionNode(String name, String baseAction, String argument)
	{
		this.name = name;
		this.baseAction = baseAction;
		this.argument = argument;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getBaseAction()
	{
		return baseAction;
	}
	
	public String getArgument()
	{
		return argument;
	}
}
