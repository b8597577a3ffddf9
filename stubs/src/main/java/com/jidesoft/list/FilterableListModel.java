// Replaces the commercial JIDE com.jidesoft.list.FilterableListModel: shows the elements of another
// list model that a filter keeps, following the other model's changes.
package com.jidesoft.list;

import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Refilters the whole actual model on every change, new model or new filter, then reports the size
 * difference as an interval at the end and the shared prefix as changed.
 */
public class FilterableListModel<E> extends AbstractListModel<E>
{
	private final ListDataListener relay = new ListDataListener()
	{
		@Override
		public void intervalAdded(ListDataEvent e)
		{
			refilter();
		}

		@Override
		public void intervalRemoved(ListDataEvent e)
		{
			refilter();
		}

		@Override
		public void contentsChanged(ListDataEvent e)
		{
			refilter();
		}
	};
	private ListModel<? extends E> actual;
	private Predicate<Object> filter;
	private int[] rows = new int[0];

	public FilterableListModel(ListModel<? extends E> actual)
	{
		setActualModel(actual);
	}

	public ListModel<? extends E> getActualModel()
	{
		return actual;
	}

	public void setActualModel(ListModel<? extends E> model)
	{
		if(actual != null)
		{
			actual.removeListDataListener(relay);
		}
		actual = model;
		actual.addListDataListener(relay);
		refilter();
	}

	/** Keeps the elements the filter accepts; null keeps all. */
	void setFilter(Predicate<Object> filter)
	{
		this.filter = filter;
		refilter();
	}

	private void refilter()
	{
		int old = rows.length;
		rows = IntStream.range(0, actual.getSize())
			.filter(i -> filter == null || filter.test(actual.getElementAt(i))).toArray();
		int now = rows.length;
		if(now < old)
		{
			fireIntervalRemoved(this, now, old - 1);
		}
		else if(now > old)
		{
			fireIntervalAdded(this, old, now - 1);
		}
		if(Math.min(old, now) > 0)
		{
			fireContentsChanged(this, 0, Math.min(old, now) - 1);
		}
	}

	@Override
	public int getSize()
	{
		return rows.length;
	}

	@Override
	public E getElementAt(int index)
	{
		return actual.getElementAt(rows[index]);
	}
}
