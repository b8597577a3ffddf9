package callera.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CollectionHelper
{
	private CollectionHelper() {}

	/**
	 * @return a new list of the elements in their natural order
	 */
	public static <T extends Comparable<? super T>> List<T> sortForward(Collection<T> c)
	{
		List<T> list = new ArrayList<>(c);
		Collections.sort(list);
		return list;
	}

	/**
	 * @return a new list of the elements in the comparator's order
	 */
	public static <T> List<T> sortForward(Collection<T> c, Comparator<? super T> comparator)
	{
		List<T> list = new ArrayList<>(c);
		list.sort(comparator);
		return list;
	}

	/**
	 * @return a new list of the elements in reverse natural order
	 */
	public static <T extends Comparable<? super T>> List<T> sortBackward(Collection<T> c)
	{
		List<T> list = new ArrayList<>(c);
		list.sort(Collections.reverseOrder());
		return list;
	}
}
