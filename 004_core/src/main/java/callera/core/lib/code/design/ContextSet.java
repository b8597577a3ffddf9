/*
 * Keeps the contexts that hold at one place as a set without duplicates, iterated in the order
 * they were first added. Equality and hash code come from the contents alone, so insertion order
 * never affects them.
 */
package callera.core.lib.code.design;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The contexts that hold at one place of a snippet. Two sets are equal when they hold the same
 * contexts.
 */
public class ContextSet implements Iterable<Context>
{
	private final Set<Context> contexts = new LinkedHashSet<>();
	
	/**
	 * Duplicate arguments collapse, so get(a, a) holds one context.
	 */
	public static ContextSet get(Context... contexts)
	{
		ContextSet set = new ContextSet();
		for(Context c : contexts)
			set.add(c);
		return set;
	}
	
	public void add(Context context)
	{
		contexts.add(context);
	}
	
	public void addAll(ContextSet other)
	{
		contexts.addAll(other.contexts);
	}
	
	public boolean contains(Context context)
	{
		return contexts.contains(context);
	}
	
	/**
	 * True when the other set is empty.
	 */
	public boolean containsAll(ContextSet other)
	{
		return contexts.containsAll(other.contexts);
	}
	
	public boolean isEmpty()
	{
		return contexts.isEmpty();
	}
	
	@Override
	public Iterator<Context> iterator()
	{
		return contexts.iterator();
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Set equality ignores order: a set built from A then B equals one built from B then A.
		return o instanceof ContextSet other && contexts.equals(other.contexts);
	}
	
	@Override
	public int hashCode()
	{
		return contexts.hashCode();
	}
	
	@Override
	public String toString()
	{
		return contexts.toString();
	}
}
