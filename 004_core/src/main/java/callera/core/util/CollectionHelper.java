package callera.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import callera.core.util.sort.NaturalOrderComparator;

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

	/**
	 * @return one more than the highest ID, or 0 when there is none
	 */
	public static int nextID(Collection<Integer> ids)
	{
		int next = 0;
		for(int id : ids)
			next = Math.max(next, id + 1);
		return next;
	}

	/**
	 * @return one more than the highest key, or 0 when the map is empty
	 */
	public static int nextID(Map<Integer, ?> map)
	{
		return nextID(map.keySet());
	}

	/**
	 * @return one more than the highest key, and at least first
	 */
	public static int nextID(Map<Integer, ?> map, int first)
	{
		return Math.max(first, nextID(map));
	}

	public static <T> void addIfMissing(List<T> list, T element)
	{
		if(!list.contains(element))
			list.add(element);
	}

	/**
	 * @return the first value whose property equals the given one, or null
	 */
	public static <K, V, P> V getElementWithProperty(Map<K, V> map, Function<? super V, P> property, P value)
	{
		for(V v : map.values())
		{
			if(Objects.equals(property.apply(v), value))
				return v;
		}
		return null;
	}

	/**
	 * @return the root and all below it, each node before its children
	 */
	public static <T> List<T> flattenTree(T root, Function<? super T, ? extends Collection<? extends T>> children)
	{
		List<T> all = new ArrayList<>();
		all.add(root);
		for(T child : children.apply(root))
			all.addAll(flattenTree(child, children));
		return all;
	}

	/**
	 * Compares text with the numbers in it by value, so "Scene 2" comes before "Scene 10".
	 */
	public static Comparator<String> getNaturalComparator()
	{
		return new NaturalOrderComparator<>();
	}
}
