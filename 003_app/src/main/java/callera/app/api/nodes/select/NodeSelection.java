package callera.app.api.nodes.select;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The selected nodes of a hierarchy view, in selection order.
 */
public class NodeSelection<L, B extends L>
{
	private final List<L> nodes = new ArrayList<>();
	private final List<NodeSelectionListener<L, B>> listeners = new CopyOnWriteArrayList<>();

	/**
	 * @return the first selected node, or null when none is selected
	 */
	public L firstNode()
	{
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	/**
	 * Replaces the selection and tells the listeners.
	 */
	public void setNodes(List<? extends L> selected)
	{
		nodes.clear();
		nodes.addAll(selected);
		NodeSelectionEvent<L, B> e = new NodeSelectionEvent<>(this);
		for (NodeSelectionListener<L, B> l : listeners)
		{
			l.selectionChanged(e);
		}
	}

	public void addSelectionListener(NodeSelectionListener<L, B> listener)
	{
		listeners.add(listener);
	}
}
