// Replaces the commercial JIDE com.jidesoft.grid.SortableTable: a JTable whose model is wrapped in
// a SortableTableModel, sorted by clicking a column header (ascending, descending, unsorted).
// Columns without a renderer or editor of their own get those of CellRendererManager and
// CellEditorManager for their class.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class SortableTable extends JTable
{
	private final Map<Class<?>, TableCellRenderer> renderers = new HashMap<>();
	private final Map<Class<?>, TableCellEditor> editors = new HashMap<>();
	private boolean sortable = true;

	public SortableTable()
	{
		getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int view = columnAtPoint(e.getPoint());
				if(sortable && view != -1 && e.getButton() == MouseEvent.BUTTON1 && getModel() instanceof SortableTableModel m)
				{
					int column = convertColumnIndexToModel(view);
					if(m.getSortColumn() != column)
					{
						m.sort(column, true);
					}
					else if(m.isAscending())
					{
						m.sort(column, false);
					}
					else
					{
						m.sort(-1, true);
					}
					getTableHeader().repaint();
				}
			}
		});
		TableCellRenderer header = getTableHeader().getDefaultRenderer();
		getTableHeader().setDefaultRenderer((table, value, selected, focus, row, column) ->
		{
			Component c = header.getTableCellRendererComponent(table, value, selected, focus, row, column);
			if(c instanceof JLabel label && getModel() instanceof SortableTableModel m && m.getSortColumn() == convertColumnIndexToModel(column))
			{
				label.setText(value + (m.isAscending() ? " \u25b2" : " \u25bc"));
			}
			return c;
		});
	}

	/** Wraps the model in a SortableTableModel, which getModel then returns. */
	@Override
	public void setModel(TableModel model)
	{
		super.setModel(model instanceof SortableTableModel ? model : new SortableTableModel(model));
	}

	/** Whether header clicks sort; turning it off restores the actual order. */
	public void setSortable(boolean sortable)
	{
		this.sortable = sortable;
		if(!sortable && getModel() instanceof SortableTableModel m && m.getSortColumn() != -1)
		{
			m.sort(-1, true);
		}
	}

	/** The row of the innermost model (below sorting and filtering) shown at a table row, -1 if none. */
	public int getActualRowAt(int row)
	{
		TableModel m = getModel();
		while(m instanceof RowMapTableModel wrapper && row != -1)
		{
			row = wrapper.getActualRowAt(row);
			m = wrapper.getActualModel();
		}
		return row;
	}

	/** The table row showing a row of the innermost model, -1 if it is not shown. */
	int getViewRowOf(int actualRow)
	{
		List<RowMapTableModel> chain = new ArrayList<>();
		for(TableModel m = getModel(); m instanceof RowMapTableModel w; m = w.getActualModel())
		{
			chain.add(w);
		}
		int row = actualRow;
		for(int i = chain.size() - 1; i >= 0 && row != -1; i--)
		{
			row = chain.get(i).getRowAt(row);
		}
		return row;
	}

	@Override
	public TableCellRenderer getDefaultRenderer(Class<?> columnClass)
	{
		if(renderers != null && columnClass != null && !defaultRenderersByColumnClass.containsKey(columnClass))
		{
			TableCellRenderer r = renderers.computeIfAbsent(columnClass, CellRendererManager::createRenderer);
			if(r != null)
			{
				return r;
			}
		}
		return super.getDefaultRenderer(columnClass);
	}

	@Override
	public TableCellEditor getDefaultEditor(Class<?> columnClass)
	{
		if(editors != null && columnClass != null && !defaultEditorsByColumnClass.containsKey(columnClass))
		{
			TableCellEditor e = editors.computeIfAbsent(columnClass, CellEditorManager::createEditor);
			if(e != null)
			{
				return e;
			}
		}
		return super.getDefaultEditor(columnClass);
	}
}
