package callera.app.lists;

import javax.swing.DefaultListModel;

/**
 * A list model that fills itself from its source on {@link #refresh()}.
 */
@SuppressWarnings("serial")
public abstract class AbstractListModel<T> extends DefaultListModel<T>
{
	public AbstractListModel()
	{
	}

	/**
	 * @param refreshNow whether to fill the model at once; a subclass whose refresh needs its own
	 *            fields passes false and refreshes itself
	 */
	public AbstractListModel(boolean refreshNow)
	{
		if (refreshNow)
		{
			refresh();
		}
	}

	public abstract void refresh();
}
