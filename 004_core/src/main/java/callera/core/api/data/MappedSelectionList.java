package callera.core.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Choices for a selection: each shows a label and stands for an object.
 */
public class MappedSelectionList<T>
{
	public static final class Entry<T>
	{
		public final String label;
		public final T object;

		Entry(String label, T object)
		{
			this.label = label;
			this.object = object;
		}

		@Override
		public String toString()
		{
			return label;
		}
	}

	public final List<Entry<T>> list = new ArrayList<>();

	public void add(String label, T object)
	{
		list.add(new Entry<>(label, object));
	}

	/**
	 * @return the label of the first choice standing for the object, or null
	 */
	public String getLabel(T object)
	{
		for(Entry<T> e : list)
		{
			if(e.object == null ? object == null : e.object.equals(object))
			{
				return e.label;
			}
		}
		return null;
	}
}
