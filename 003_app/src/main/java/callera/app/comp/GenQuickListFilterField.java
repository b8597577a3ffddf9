package callera.app.comp;

import com.jidesoft.list.QuickListFilterField;

import java.util.function.Function;

import javax.swing.ListModel;

/**
 * A list filter field over a model of known element type.
 */
@SuppressWarnings("serial")
public class GenQuickListFilterField<T> extends QuickListFilterField
{
	private Function<T, String> textConverter;

	public GenQuickListFilterField(ListModel<T> model)
	{
		super(model);
	}

	/**
	 * Filters by the converter's text of each item instead of its toString.
	 */
	public void setTextConverter(Function<T, String> converter)
	{
		textConverter = converter;
		applyFilter();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String convertElementToString(Object element)
	{
		return textConverter != null ? textConverter.apply((T) element) : super.convertElementToString(element);
	}

	/**
	 * The items of the model that pass the typed filter.
	 */
	public GenFilterableListModel<T> getGenDisplayListModel()
	{
		return new GenFilterableListModel<>(getDisplayListModel());
	}
}
