package callera.app.comp;

import com.jidesoft.list.QuickListFilterField;

import javax.swing.ListModel;

/**
 * A list filter field over a model of known element type.
 */
@SuppressWarnings("serial")
public class GenQuickListFilterField<T> extends QuickListFilterField
{
	public GenQuickListFilterField(ListModel<T> model)
	{
		super(model);
	}

	/**
	 * The items of the model that pass the typed filter.
	 */
	public GenFilterableListModel<T> getGenDisplayListModel()
	{
		return new GenFilterableListModel<>(getDisplayListModel());
	}
}
