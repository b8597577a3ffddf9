// Replaces the commercial JIDE com.jidesoft.grid.QuickTableFilterField: filters the rows of a table
// model by the typed text, searching the chosen columns (all by default).
package com.jidesoft.grid;

import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class QuickTableFilterField extends QuickFilterField
{
	private FilterableTableModel display = new FilterableTableModel(new DefaultTableModel());
	private int[] columns;

	/** The model to filter; the filtered rows are in getDisplayTableModel. */
	public void setTableModel(TableModel model)
	{
		display = new FilterableTableModel(model);
		applyFilter();
	}

	public TableModel getDisplayTableModel()
	{
		return display;
	}

	/** The columns searched; null searches all. */
	public void setColumnIndices(int[] columns)
	{
		this.columns = columns == null ? null : columns.clone();
		applyFilter();
	}

	@Override
	protected void applyFilter()
	{
		if(display == null)
		{
			return;
		}
		Pattern p = createPattern();
		TableModel m = display.getActualModel();
		display.setFilter(p == null ? null : row ->
		{
			int n = columns == null ? m.getColumnCount() : columns.length;
			for(int i = 0; i < n; i++)
			{
				int column = columns == null ? i : columns[i];
				if(column < m.getColumnCount() && p.matcher(convertElementToString(m.getValueAt(row, column))).find())
				{
					return true;
				}
			}
			return false;
		});
	}
}
