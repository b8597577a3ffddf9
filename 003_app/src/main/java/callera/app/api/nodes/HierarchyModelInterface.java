/*
 * Presents a hierarchy model to Swing trees. The root, the children and the child indices are read
 * straight from the model's branches, and whether a node is a leaf is left to the model. Edits
 * made in a tree rename the node, and the listeners registered here hear of those renames and of
 * full reloads.
 */
package callera.app.api.nodes;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;
import callera.core.api.pnodes.HierarchyModel;

/**
 * A hierarchy model as a Swing tree model: the nodes themselves are the tree's nodes, a branch's
 * items its children. Renaming a node through the tree renames it in the model.
 */
public class HierarchyModelInterface<L extends DefaultLeaf, B extends L> implements TreeModel
{
	/**
	 * Nothing is cached here, so each query reads the model as it is at that moment.
	 */
	private final HierarchyModel<L, B> model;
	private final EventListenerList listeners = new EventListenerList();

	public HierarchyModelInterface(HierarchyModel<L, B> model)
	{
		this.model = model;
	}

	public HierarchyModel<L, B> getModel()
	{
		return model;
	}

	@Override
	public Object getRoot()
	{
		return model.getRoot();
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return ((DefaultBranch) parent).getItems().get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		// A node counts children only if it is a DefaultBranch and the model also calls it a
		// branch; a DefaultBranch the model treats as a leaf reports 0, which matches isLeaf.
		return parent instanceof DefaultBranch b && isBranch(parent) ? b.getItems().size() : 0;
	}

	@SuppressWarnings("unchecked")
	private boolean isBranch(Object node)
	{
		return model.isBranch((L) node);
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return !isBranch(node);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		// Gives -1 for a parent that is no DefaultBranch, and also, through List.indexOf, for a
		// child that is not among its items.
		return parent instanceof DefaultBranch b ? b.getItems().indexOf(child) : -1;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		// The last path component is the node being edited, and newValue is the text from the
		// tree's editor; a null becomes the name "null" through String.valueOf.
		DefaultLeaf node = (DefaultLeaf) path.getLastPathComponent();
		node.setName(String.valueOf(newValue));
		fireChanged(new TreeModelEvent(this, path));
	}

	/**
	 * Tells the trees that the whole hierarchy changed.
	 */
	public void reload()
	{
		// An event whose path is the root alone tells listeners to rebuild everything under it,
		// which covers any mix of adds, removes and moves.
		fireStructureChanged(new TreeModelEvent(this, new Object[] { model.getRoot() }));
	}

	private void fireChanged(TreeModelEvent e)
	{
		// getListeners returns an array, so a listener that adds or removes listeners during the
		// loop does not disturb it.
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
		{
			l.treeNodesChanged(e);
		}
	}

	private void fireStructureChanged(TreeModelEvent e)
	{
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
		{
			l.treeStructureChanged(e);
		}
	}

	@Override
	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(TreeModelListener.class, l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(TreeModelListener.class, l);
	}
}
