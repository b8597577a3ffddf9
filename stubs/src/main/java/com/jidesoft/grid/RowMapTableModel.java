// Part of the replacement of the commercial JIDE grid: a table model showing some rows of
// another model in some order, and following its changes.
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

abstract class RowMapTableModel extends AbstractTableModel implements TableModelListener
{
	private final TableModel actual;
	/** View row to actual row; null while every row shows in its own place. */
	private int[] rows;

	RowMapTableModel(TableModel actual)
	{
		this.actual = actual;
		actual.addTableModelListener(this);
	}

	/** The actual rows to show, in order, or null for all of them unchanged. */
	protected abstract int[] computeRows();

	public TableModel getActualModel()
	{
		return actual;
	}

	/** The actual model's row shown at a row of this model, -1 if out of range. */
	public int getActualRowAt(int row)
	{
		if(row < 0 || row >= getRowCount())
		{
			return -1;
		}
		return rows == null ? row : rows[row];
	}

	/** The row of this model showing an actual row, -1 if it is not shown. */
	public int getRowAt(int actualRow)
	{
		if(rows == null)
		{
			return actualRow >= 0 && actualRow < actual.getRowCount() ? actualRow : -1;
		}
		for(int i = 0; i < rows.length; i++)
		{
			if(rows[i] == actualRow)
			{
				return i;
			}
		}
		return -1;
	}

	/** Recomputes the rows and tells the listeners. */
	void refresh()
	{
		rows = computeRows();
		fireTableDataChanged();
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		boolean wasIdentity = rows == null;
		rows = computeRows();
		if(e.getFirstRow() == TableModelEvent.HEADER_ROW)
		{
			fireTableStructureChanged();
		}
		else if(wasIdentity && rows == null)
		{
			fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
		}
		else
		{
			fireTableDataChanged();
		}
	}

	@Override
	public int getRowCount()
	{
		return rows == null ? actual.getRowCount() : rows.length;
	}

	@Override
	public int getColumnCount()
	{
		return actual.getColumnCount();
	}

	@Override
	public String getColumnName(int column)
	{
		return actual.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return actual.getColumnClass(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return actual.isCellEditable(getActualRowAt(row), column);
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return actual.getValueAt(getActualRowAt(row), column);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		actual.setValueAt(value, getActualRowAt(row), column);
	}
}
