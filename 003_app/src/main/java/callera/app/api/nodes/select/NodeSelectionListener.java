package callera.app.api.nodes.select;

/**
 * Told when the selected nodes of a hierarchy view change.
 */
public interface NodeSelectionListener<L, B extends L>
{
	void selectionChanged(NodeSelectionEvent<L, B> e);
}
