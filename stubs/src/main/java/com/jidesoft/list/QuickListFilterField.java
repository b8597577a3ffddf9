// Replaces the commercial JIDE com.jidesoft.list.QuickListFilterField: filters a list model by the
// typed text; the kept elements are in getDisplayListModel.
package com.jidesoft.list;

import java.util.regex.Pattern;

import javax.swing.ListModel;

import com.jidesoft.grid.QuickFilterField;

@SuppressWarnings({"rawtypes", "unchecked"})
public class QuickListFilterField extends QuickFilterField
{
	private final FilterableListModel display;

	public QuickListFilterField(ListModel model)
	{
		display = new FilterableListModel(model);
	}

	public ListModel getListModel()
	{
		return display.getActualModel();
	}

	public FilterableListModel getDisplayListModel()
	{
		return display;
	}

	@Override
	protected void applyFilter()
	{
		if(display == null)
		{
			return;
		}
		Pattern p = createPattern();
		display.setFilter(p == null ? null : element -> p.matcher(convertElementToString(element)).find());
	}
}
