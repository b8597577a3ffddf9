package callera.app.lists;

import javax.swing.DefaultListModel;

/**
 * A list model that fills itself from its source on {@link #refresh()}.
 */
@SuppressWarnings("serial")
public abstract class AbstractListModel<T> extends DefaultListModel<T>
{
	public abstract void refresh();
}
