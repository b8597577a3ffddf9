/*
 * Shows a hierarchy model as a JTree with a hidden root and a button bar with a "-" button that
 * removes the selected node, coloured by a source-list scheme once one is set. Selection changes
 * in the tree are copied into a NodeSelection that other code reads through getSelectionState. A
 * removal goes through the node's parent branch, and forceRerender then reloads the model and
 * opens the expanded rows again. The inner renderer reads the current colour scheme each time it
 * paints a cell.
 */
package callera.app.comp.darktree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import com.explodingpixels.macwidgets.SourceListColorScheme;

import callera.app.api.nodes.HierarchyModelInterface;
import callera.app.api.nodes.select.NodeSelection;
import callera.app.comp.UI;
import callera.core.api.pnodes.DefaultBranch;
import callera.core.api.pnodes.DefaultLeaf;

/**
 * A source-list style tree over a hierarchy model, in a colour scheme, with a bar of add and
 * remove buttons under it. Selecting nodes updates its selection state; editing names and the
 * list can be switched off.
 */
@SuppressWarnings("serial")
public class DarkTree<L extends DefaultLeaf, B extends L> extends JPanel
{
	private final HierarchyModelInterface<L, B> model;
	private final JTree tree;
	/**
	 * Filled only by the selection listener below; this class never empties it.
	 */
	private final NodeSelection<L, B> selection = new NodeSelection<>();
	private final JPanel buttonBar;
	private SourceListColorScheme colorScheme;
	/**
	 * Checked again in removeSelected, besides disabling the bar's buttons.
	 */
	private boolean listEditEnabled = true;

	@SuppressWarnings("unchecked")
	public DarkTree(HierarchyModelInterface<L, B> model)
	{
		super(new BorderLayout());
		this.model = model;

		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// Renaming in place is on by default; setNamingEditingAllowed switches it.
		tree.setEditable(true);
		tree.setCellRenderer(new SchemeRenderer());
		tree.addTreeSelectionListener(e ->
		{
			List<L> nodes = new ArrayList<>();
			TreePath[] paths = tree.getSelectionPaths();
			if (paths != null)
			{
				for (TreePath path : paths)
				{
					// Unchecked cast: every node in the model is taken to be an L.
					nodes.add((L) path.getLastPathComponent());
				}
			}
			// When the tree's selection is emptied the last selected nodes stay, so listeners only
			// hear of selected nodes.
			if (!nodes.isEmpty())
			{
				selection.setNodes(nodes);
			}
		});

		buttonBar = UI.createButtonPanel(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		buttonBar.add(new JButton(new AbstractAction("-")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				removeSelected();
			}
		}));

		add(UI.createScrollPane(tree), BorderLayout.CENTER);
		add(buttonBar, BorderLayout.SOUTH);
	}

	public JTree getTree()
	{
		return tree;
	}

	public NodeSelection<L, B> getSelectionState()
	{
		return selection;
	}

	public void setColorScheme(SourceListColorScheme scheme)
	{
		colorScheme = scheme;
		// SchemeRenderer paints unselected cells in this same colour, so the rows blend into the
		// tree's background.
		tree.setBackground(scheme.getActiveBackgroundColor());
		repaint();
	}

	/**
	 * Whether nodes may be renamed in place.
	 */
	public void setNamingEditingAllowed(boolean allowed)
	{
		tree.setEditable(allowed);
	}

	/**
	 * Whether nodes may be removed through the button bar.
	 */
	public void setListEditEnabled(boolean enabled)
	{
		listEditEnabled = enabled;
		// Disables every component in the bar, including buttons added later by other code, but
		// only those present now.
		for (Component c : buttonBar.getComponents())
		{
			c.setEnabled(enabled);
		}
	}

	public void disableButtonBar()
	{
		buttonBar.setVisible(false);
	}

	/**
	 * Shows the model again after it was changed.
	 */
	public void forceRerender()
	{
		// Expanded paths are collected before model.reload so they can be opened again afterwards;
		// a path is reopened only if expandPath can still resolve it after the reload.
		List<TreePath> expanded = new ArrayList<>();
		for (int row = 0; row < tree.getRowCount(); row++)
		{
			if (tree.isExpanded(row))
			{
				expanded.add(tree.getPathForRow(row));
			}
		}
		model.reload();
		expanded.forEach(tree::expandPath);
		tree.revalidate();
		tree.repaint();
	}

	private void removeSelected()
	{
		TreePath path = tree.getSelectionPath();
		// Nothing happens when list editing is off, nothing is selected, or the selection is not a
		// DefaultLeaf; with several nodes selected only the first path counts.
		if (!listEditEnabled || path == null || !(path.getLastPathComponent() instanceof DefaultLeaf node))
		{
			return;
		}
		DefaultBranch parent = node.getParent();
		// Nodes without a parent, or whose parent is not modifiable, are left in place.
		if (parent != null && parent.isModifiable())
		{
			parent.removeItem(node);
			forceRerender();
		}
	}

	private final class SchemeRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, hasFocus);
			// Without a scheme the default renderer colours stay. With one, selected rows use the
			// selected text colour, leaves the item colour and branches the category colour.
			if (colorScheme != null)
			{
				setForeground(selected ? colorScheme.getSelectedItemTextColor()
					: leaf ? colorScheme.getUnselectedItemTextColor() : colorScheme.getCategoryTextColor());
				setBackgroundNonSelectionColor(colorScheme.getActiveBackgroundColor());
			}
			return this;
		}
	}
}
