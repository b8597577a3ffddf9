// Replaces the maker's mbs serialization library (mbs.io.MbsList): a list sized up front whose
// slots are filled in order, by getNextObject for object lists or add for value lists.
package mbs.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mbs.core.MbsKind;
import mbs.core.MbsType;

public final class MbsList<T>
{
	private final MbsWriter mbs;
	private final MbsType elementType;
	private final MbsKind elementKind;
	private final List<Object> elements = new ArrayList<>();
	private int capacity;

	/** A list of objects of one type. */
	public MbsList(MbsWriter mbs, MbsType elementType)
	{
		this.mbs = mbs;
		this.elementType = elementType;
		this.elementKind = MbsKind.OBJECT;
	}

	/** A list of values of one kind. */
	public MbsList(MbsWriter mbs, MbsKind elementKind)
	{
		this.mbs = mbs;
		this.elementType = null;
		this.elementKind = elementKind;
	}

	public MbsWriter getMbs()
	{
		return mbs;
	}

	/** Empties the list and gives it size slots, all of which must be filled before output. */
	public void allocateNew(int size)
	{
		elements.clear();
		capacity = size;
	}

	/** Creates the object of the next slot. */
	@SuppressWarnings("unchecked")
	public T getNextObject()
	{
		if(elementType == null)
		{
			throw new IllegalStateException("A list of " + elementKind + " values holds no objects; use add");
		}
		checkRoom();
		MbsObject o = elementType.create(mbs);
		elements.add(o);
		return (T) o;
	}

	/** Fills the next slot with a value. */
	public void add(T value)
	{
		if(elementType != null)
		{
			throw new IllegalStateException("A list of " + elementType + " objects is filled with getNextObject");
		}
		checkRoom();
		elements.add(elementKind.check(value));
	}

	private void checkRoom()
	{
		if(elements.size() >= capacity)
		{
			throw new IllegalStateException("All " + capacity + " slots of the list are filled");
		}
	}

	public int size()
	{
		return elements.size();
	}

	int capacity()
	{
		return capacity;
	}

	List<Object> elements()
	{
		return Collections.unmodifiableList(elements);
	}
}
