// Replaces the commercial JIDE com.jidesoft.grid.TreeTableModel: a table model of AbstractRows,
// showing each top-level row and, below an expanded row, its children.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class TreeTableModel<R extends AbstractRow> extends AbstractTableModel
{
	private final List<R> rows = new ArrayList<>();
	private final List<AbstractRow> visible = new ArrayList<>();

	/** rows may be null for none. */
	public TreeTableModel(List<R> rows)
	{
		if(rows != null)
		{
			this.rows.addAll(rows);
		}
		flatten();
	}

	/** Replaces all top-level rows. */
	public void setOriginalRows(List<R> rows)
	{
		this.rows.clear();
		if(rows != null)
		{
			this.rows.addAll(rows);
		}
		flatten();
		fireTableDataChanged();
	}

	/** Inserts a top-level row at a position among the top-level rows. */
	public void addRow(int index, R row, boolean fireEvent)
	{
		rows.add(index, row);
		flatten();
		if(fireEvent)
		{
			fireTableDataChanged();
		}
	}

	public void removeRow(R row)
	{
		if(rows.remove(row))
		{
			flatten();
			fireTableDataChanged();
		}
	}

	/** Removes the top-level row at a position among the top-level rows. */
	public void removeRow(int index)
	{
		rows.remove(index);
		flatten();
		fireTableDataChanged();
	}

	/** The row shown at a table row, or null out of range. */
	@SuppressWarnings("unchecked")
	public R getRowAt(int index)
	{
		return index >= 0 && index < visible.size() ? (R) visible.get(index) : null;
	}

	/** The table row showing the row, -1 if it is not shown (or a collapsed row's descendant). */
	public int getRowIndex(AbstractRow row)
	{
		return visible.indexOf(row);
	}

	/** Shows or hides the children of a row. */
	public void setExpanded(AbstractRow row, boolean expanded)
	{
		if(row.expanded != expanded && !row.getChildren().isEmpty())
		{
			row.expanded = expanded;
			flatten();
			fireTableDataChanged();
		}
	}

	/** Expands a row and all rows below it. */
	public void expandAll(AbstractRow row)
	{
		setAllExpanded(row);
		flatten();
		fireTableDataChanged();
	}

	private static void setAllExpanded(AbstractRow row)
	{
		row.expanded = !row.getChildren().isEmpty();
		row.getChildren().forEach(TreeTableModel::setAllExpanded);
	}

	private void flatten()
	{
		visible.clear();
		rows.forEach(this::addVisible);
	}

	private void addVisible(AbstractRow row)
	{
		visible.add(row);
		if(row.expanded)
		{
			row.getChildren().forEach(this::addVisible);
		}
	}

	@Override
	public int getRowCount()
	{
		return visible.size();
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return visible.get(row).getValueAt(column);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		visible.get(row).setValueAt(value, column);
		fireTableCellUpdated(row, column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return visible.get(row).isEditable(column);
	}
}
