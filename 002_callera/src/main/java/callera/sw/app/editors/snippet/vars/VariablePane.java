/*
 * The list is filled from the snippet given to switchToModel and sorted by each attribute's order.
 * Remove, rename and move open an edit of the design source and mark the document dirty, but leave
 * the list alone; it is rebuilt only when variableAdded, variableRemoved or variableUpdated is
 * called. The four actions are enabled from the selection by refreshActions, which runs on each
 * selection change and after each rebuild.
 */
package callera.sw.app.editors.snippet.vars;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import callera.app.actions.SAction;
import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Theme;
import callera.app.main.MainWindow;
import callera.app.main.ModalManager;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource.SnippetSourceEditHandle;

/**
 * The attributes (variables) of the behavior a designer edits, in their order. Attributes are
 * added with the add dialog, renamed by a double click, removed, and moved up and down; each
 * change is an edit of the design source, which the designer passes back to the list.
 */
public class VariablePane extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final CalleraDoc doc;
	private final SnippetDesigner designer;
	private final DefaultListModel<Variable> listModel = new DefaultListModel<>();
	private final JList<Variable> list = new JList<>(listModel);
	/**
	 * The add action hands over to the designer instead of opening the dialog here.
	 */
	private final SAction newAction = new SAction("sb.var.add").withListener(this::addVar);
	private final SAction deleteAction = new SAction("sb.var.remove").withListener(this::removeVar);
	private final SAction upAction = new SAction("sb.var.up").withIcon("res/common/up.png").withListener(e -> moveVar(-1));
	private final SAction downAction = new SAction("sb.var.down").withIcon("res/common/down.png").withListener(e -> moveVar(1));
	private Snippet model;
	
	public VariablePane(CalleraDoc doc, SnippetDesigner designer)
	{
		this.doc = doc;
		this.designer = designer;
		setLayout(new BorderLayout());
		setBackground(Theme.LIGHT_BG_COLOR);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
			{
				Variable v = (Variable) value;
				// The cell shows the display name and the type's display name in parentheses, not
				// the internal name that selectVariable matches on.
				return super.getListCellRendererComponent(l, v.getDisplayName() + " (" + v.getType().getDisplayName() + ")", index, selected, focus);
			}
		});
		list.addListSelectionListener(e -> refreshActions());
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// The first click of a double click has already selected the attribute that
				// renameVar reads.
				if(e.getClickCount() == 2)
				{
					renameVar();
				}
			}
		});
		add(UI.createScrollPane(list), BorderLayout.CENTER);
	}
	
	public SAction getNewAction()
	{
		return newAction;
	}
	
	public SAction getDeleteAction()
	{
		return deleteAction;
	}
	
	public SAction getUpAction()
	{
		return upAction;
	}
	
	public SAction getDownAction()
	{
		return downAction;
	}
	
	/**
	 * Removing and moving need a selected attribute, moving one with a neighbour that way.
	 */
	public void refreshActions()
	{
		int i = list.getSelectedIndex();
		deleteAction.setEnabled(i != -1);
		upAction.setEnabled(i > 0);
		// With three attributes and index 2 selected, up is on and down off; with nothing selected
		// (-1) all three are off.
		downAction.setEnabled(i != -1 && i < listModel.size() - 1);
	}
	
	public void switchToModel(Snippet snippet)
	{
		model = snippet;
		reload();
	}
	
	private void reload()
	{
		// Clearing the model drops the selection, so it is taken first and found again by name
		// after the rebuild.
		Variable selected = list.getSelectedValue();
		listModel.clear();
		List<Variable> vars = new ArrayList<>(model.getVariables().values());
		vars.sort(Variable.ORDER_COMPARATOR);
		vars.forEach(listModel::addElement);
		if(selected != null)
		{
			// If that attribute is gone, nothing stays selected.
			selectVariable(selected.getName());
		}
		refreshActions();
	}
	
	public void variableAdded(Variable v)
	{
		reload();
		// The new attribute replaces whatever selection the rebuild restored.
		selectVariable(v.getName());
	}
	
	public void variableRemoved(Variable v)
	{
		reload();
	}
	
	public void variableUpdated(Variable v)
	{
		reload();
	}
	
	/**
	 * Selects the attribute of that name, and shows it.
	 */
	public void selectVariable(String name)
	{
		for(int i = 0; i < listModel.size(); i++)
		{
			// No break: if two attributes share the name, the last one stays selected.
			if(listModel.get(i).getName().equals(name))
			{
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
			}
		}
	}
	
	private void addVar(ActionEvent e)
	{
		designer.addVar();
	}
	
	/**
	 * Opens the add dialog with the type chosen, or the first type when type is null.
	 */
	public void addVar(AttributeType type)
	{
		int order = 0;
		for(Variable v : model.getVariables().values())
		{
			// The new attribute goes after all others: with orders 0 and 3 it gets 4, and with no
			// attributes it gets 0.
			order = Math.max(order, v.getOrder() + 1);
		}
		ModalManager.preShowDialog();
		// The finally block makes sure postShowDialog follows preShowDialog even when the dialog
		// throws.
		try
		{
			AddVariableDialog.showAddDialog(MainWindow.get(), model, type, order).dispose();
		}
		finally
		{
			ModalManager.postShowDialog();
		}
	}
	
	private void removeVar(ActionEvent e)
	{
		if(list.getSelectedValue() instanceof Variable v)
		{
			// The handle is closed at the end of the block, ending the edit, before the document
			// is marked dirty.
			try(SnippetSourceEditHandle edit = model.getDesignSource().startEdit(null))
			{
				edit.removeVariable(v.getID());
			}
			doc.markAsDirty();
		}
	}
	
	private void renameVar()
	{
		if(!(list.getSelectedValue() instanceof Variable v))
		{
			return;
		}
		String name = (String) JOptionPane.showInputDialog(this, lang.get("sb.var.header.lname"), lang.get("sb.var.rename"), JOptionPane.PLAIN_MESSAGE, null, null, v.getDisplayName());
		// Cancel (null), a blank name, or the same name after trimming does nothing; "  Speed " is
		// the same as "Speed".
		if(name == null || name.isBlank() || name.trim().equals(v.getDisplayName()))
		{
			return;
		}
		// A name another attribute already shows is dropped without a message.
		for(Variable other : model.getVariables().values())
		{
			if(other != v && other.getDisplayName().equals(name.trim()))
			{
				return;
			}
		}
		try(SnippetSourceEditHandle edit = model.getDesignSource().startEdit(null))
		{
			// Only the display name is replaced; the ID, order and internal name are kept, so the
			// rebuilt list still finds it by name.
			edit.changeVariable(v.getID(), new Variable(v.getID(), v.getOrder(), v.getName(), name.trim(), v.getDescription(), v.getType(), v.getValue(), v.isHidden(), v.getDropdownData()));
		}
		doc.markAsDirty();
	}
	
	/**
	 * Swaps the order of the selected attribute and the one next to it.
	 */
	private void moveVar(int by)
	{
		int i = list.getSelectedIndex();
		// The same bounds as refreshActions, so an action that was left enabled does nothing at
		// the ends of the list.
		if(i == -1 || i + by < 0 || i + by >= listModel.size())
		{
			return;
		}
		Variable a = listModel.get(i);
		Variable b = listModel.get(i + by);
		// Attributes of the same order are kept apart by moving only the selected one past the
		// other.
		boolean same = a.getOrder() == b.getOrder();
		try(SnippetSourceEditHandle edit = model.getDesignSource().startEdit(null))
		{
			// a is the object from before the edit, so a.getOrder() below is still its old order.
			// Orders 2 and 5, moving down: a gets 5 and b gets 2. Both 3, moving up: a gets 2 and
			// b keeps 3.
			edit.changeVariable(a.getID(), withOrder(a, same ? a.getOrder() + by : b.getOrder()));
			if(!same)
			{
				edit.changeVariable(b.getID(), withOrder(b, a.getOrder()));
			}
		}
		// The selection is set again by name so that it follows the moved attribute.
		selectVariable(a.getName());
		doc.markAsDirty();
	}
	
	private static Variable withOrder(Variable v, int order)
	{
		// A copy with every field but the order kept.
		return new Variable(v.getID(), order, v.getName(), v.getDisplayName(), v.getDescription(), v.getType(), v.getValue(), v.isHidden(), v.getDropdownData());
	}
	
	public void close()
	{
		// With the model dropped, switchToModel must come before the pane is used again.
		removeAll();
		listModel.clear();
		model = null;
	}
}
