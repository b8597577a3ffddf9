package callera.app.comp;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 * A typed view of a filter field's filtered list model: the items that pass the filter, in order.
 */
public final class GenFilterableListModel<T> implements ListModel<T>
{
	@SuppressWarnings("rawtypes")
	private final ListModel model;

	@SuppressWarnings("rawtypes")
	GenFilterableListModel(ListModel model)
	{
		this.model = model;
	}

	@Override
	public int getSize()
	{
		return model.getSize();
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getElementAt(int index)
	{
		return (T) model.getElementAt(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void addListDataListener(ListDataListener l)
	{
		model.addListDataListener(l);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void removeListDataListener(ListDataListener l)
	{
		model.removeListDataListener(l);
	}
}
