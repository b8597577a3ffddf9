package callera.app.api.nodes.select;

/**
 * A change of the selected nodes; the selection holds the new state.
 */
public class NodeSelectionEvent<L, B extends L>
{
	private final NodeSelection<L, B> selection;

	public NodeSelectionEvent(NodeSelection<L, B> selection)
	{
		this.selection = selection;
	}

	public NodeSelection<L, B> getSelection()
	{
		return selection;
	}
}
