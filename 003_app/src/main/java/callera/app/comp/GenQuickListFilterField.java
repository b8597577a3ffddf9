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
}
