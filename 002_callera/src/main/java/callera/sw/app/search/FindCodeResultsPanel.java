/*
 * Shows found code places as a tree: setResults keeps only the CodeFindResult items and hands them
 * to the grouping model, and the tree built on that model is expanded after every change. The
 * model starts with one grouper at index 0 that groups results by their resource. Each cell's text
 * comes from the first registered renderer whose class matches the node's value, else from the
 * built-in cases in render. A double click or Enter calls openSelected, which opens the place's
 * snippet through the workspace and then highlights the block in its designer on the event thread.
 */
package callera.sw.app.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import callera.app.comp.UI;
import callera.app.comp.tree.GroupingTreeModel;
import callera.core.SWC;
import callera.core.api.search.CodeFindResult;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.snippet.SnippetDesignerHolder;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.BlockPath;

/**
 * Found places in the code of a game's snippets, as a tree: grouped by the groupers added, then by
 * snippet. Opening a place (double click or Enter) shows it in its snippet's designer.
 */
public class FindCodeResultsPanel extends JPanel
{
	private final Game game;
	private final GroupingTreeModel<CodeFindResult> model = new GroupingTreeModel<>();
	/**
	 * Insertion order matters because render uses the first class that matches; a renderer
	 * registered for Object first would hide every later one.
	 */
	private final Map<Class<?>, BiConsumer<JLabel, Object>> renderers = new LinkedHashMap<>();
	private final JTree tree = new JTree(model);
	
	public FindCodeResultsPanel(Game game)
	{
		this.game = game;
		setLayout(new BorderLayout());
		// Groups are sorted by resource name with the ID breaking ties, so two snippets with the
		// same name stay separate groups in a fixed order.
		model.addGrouper(0, new GroupingTreeModel.Grouper<>(CodeFindResult.class,
			Comparator.comparing(Resource::getName).thenComparingInt(Resource::getID), CodeFindResult::getResource));
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer()
		{
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus)
			{
				super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
				// The cast assumes every node the model builds is a DefaultMutableTreeNode; super
				// runs first so selection colours and icons stay, and render only changes the
				// text.
				render(this, ((DefaultMutableTreeNode) value).getUserObject());
				return this;
			}
		});
		tree.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if(e.getClickCount() == 2)
				{
					openSelected();
				}
			}
		});
		// The binding goes in the tree's focused input map, so Enter opens only while the tree has
		// focus.
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
		tree.getActionMap().put("open", new AbstractAction()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				openSelected();
			}
		});
		add(UI.createScrollPane(tree), BorderLayout.CENTER);
	}
	
	/**
	 * How group values of the class are shown.
	 */
	public void setCellRenderer(Class<?> type, BiConsumer<JLabel, Object> renderer)
	{
		renderers.put(type, renderer);
	}
	
	/**
	 * Adds a level of grouping at the index; 0 is the outermost. The snippets are the innermost
	 * level.
	 */
	public void addGrouper(int index, GroupingTreeModel.Grouper<CodeFindResult, ?> grouper)
	{
		model.addGrouper(index, grouper);
		// Rows are expanded again because the grouping changed the tree's structure.
		expandAll();
	}
	
	/**
	 * Shows the results, all expanded. Anything that is not a found place is left out.
	 */
	public void setResults(List<?> results)
	{
		List<CodeFindResult> found = new ArrayList<>();
		for(Object o : results)
		{
			if(o instanceof CodeFindResult r)
			{
				found.add(r);
			}
		}
		model.setItems(found);
		expandAll();
	}
	
	private void expandAll()
	{
		// getRowCount is read on every pass and grows as rows expand, so nested levels open in one
		// loop: expanding row 0 puts its children at rows 1 and up, which are visited next.
		for(int i = 0; i < tree.getRowCount(); i++)
		{
			tree.expandRow(i);
		}
	}
	
	private void render(JLabel label, Object value)
	{
		for(Map.Entry<Class<?>, BiConsumer<JLabel, Object>> e : renderers.entrySet())
		{
			if(e.getKey().isInstance(value))
			{
				e.getValue().accept(label, value);
				return;
			}
		}
		if(value instanceof Snippet s)
		{
			label.setText(s.getNiceNameInformative(false));
		}
		else if(value instanceof CodeFindResult r && r.getLocation() instanceof BlockPath path && r.getResource() instanceof Snippet s)
		{
			// The label is prefixed with the event's display name and ": " when the path's event
			// ID maps to a BehaviorEvent, otherwise with nothing; the rest is the last block's
			// text, or the path itself.
			String event = s.getEvents().get(path.getEventID()) instanceof BehaviorEvent e ? e.getDisplayName() + ": " : "";
			label.setText(event + (path.lastNode() instanceof AstBlock b ? b.def.parseForText() : path.toString()));
		}
		else if(value != null)
		{
			label.setText(value.toString());
		}
	}
	
	/**
	 * Shows the selected place in the designer of its snippet.
	 */
	private void openSelected()
	{
		// Stops unless the selection is a result node with a BlockPath location and the game holds
		// a Snippet with the result resource's ID; the snippet is looked up again in the game
		// rather than taken from the result.
		if(!(tree.getLastSelectedPathComponent() instanceof DefaultMutableTreeNode node) || !(node.getUserObject() instanceof CodeFindResult r)
			|| !(r.getLocation() instanceof BlockPath path) || !(game.getResource(Snippet.class, r.getResource().getID()) instanceof Snippet s))
		{
			return;
		}
		// The success callback runs through invokeLater, so the designer is only touched on the
		// event thread and only after the resource has opened.
		SWC.get(Workspace.class).openResource(s, false).onSuccess(SwingUtilities::invokeLater, () ->
		{
			if(SnippetDesignerHolder.fromResource(s) instanceof SnippetDesignerHolder holder)
			{
				holder.showSnippetDesigner();
				holder.getSnippetDesigner().highlightBlockReference(path.ref());
			}
		});
	}
}
