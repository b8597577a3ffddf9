// Replaces the commercial JIDE com.jidesoft.grid.SortableTableModel: shows another table model's
// rows sorted by one column (or unsorted).
package com.jidesoft.grid;

import java.util.Comparator;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

/**
 * Sorts row indices by one column's values, nulls lowest, same-class Comparables naturally, others
 * by case-insensitive text; an out-of-range column leaves rows unsorted.
 */
public class SortableTableModel extends RowMapTableModel
{
	private int sortColumn = -1;
	private boolean ascending = true;

	public SortableTableModel(TableModel actual)
	{
		super(actual);
	}

	/** Sorts by the column; a negative column restores the actual order. */
	void sort(int column, boolean ascending)
	{
		this.sortColumn = column;
		this.ascending = ascending;
		refresh();
	}

	int getSortColumn()
	{
		return sortColumn;
	}

	boolean isAscending()
	{
		return ascending;
	}

	@Override
	protected int[] computeRows()
	{
		TableModel m = getActualModel();
		if(sortColumn < 0 || sortColumn >= m.getColumnCount())
		{
			return null;
		}
		Comparator<Integer> byValue = (a, b) -> compare(m.getValueAt(a, sortColumn), m.getValueAt(b, sortColumn));
		return IntStream.range(0, m.getRowCount()).boxed()
			.sorted(ascending ? byValue : byValue.reversed())
			.mapToInt(Integer::intValue).toArray();
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static int compare(Object a, Object b)
	{
		if(a == null || b == null)
		{
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if(a instanceof Comparable ca && a.getClass() == b.getClass())
		{
			return ca.compareTo(b);
		}
		return String.CASE_INSENSITIVE_ORDER.compare(a.toString(), b.toString());
	}
}
