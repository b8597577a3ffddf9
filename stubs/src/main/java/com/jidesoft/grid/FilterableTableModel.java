// Part of the replacement of the commercial JIDE grid: shows the rows of another table model that
// a QuickTableFilterField keeps.
package com.jidesoft.grid;

import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import javax.swing.table.TableModel;

final class FilterableTableModel extends RowMapTableModel
{
	/** Tests an actual row; null keeps every row. */
	private IntPredicate filter;

	FilterableTableModel(TableModel actual)
	{
		super(actual);
	}

	void setFilter(IntPredicate filter)
	{
		this.filter = filter;
		refresh();
	}

	@Override
	protected int[] computeRows()
	{
		return filter == null ? null : IntStream.range(0, getActualModel().getRowCount()).filter(filter).toArray();
	}
}
