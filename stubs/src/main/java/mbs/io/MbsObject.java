// Replaces the maker's mbs serialization library (mbs.io): the base of the generated MBS classes,
// an instance of an MbsType whose field values a writer encodes.
package mbs.io;

import mbs.core.MbsField;
import mbs.core.MbsKind;
import mbs.core.MbsType;

public abstract class MbsObject
{
	private final MbsWriter mbs;
	private final MbsType type;
	private final Object[] values;

	protected MbsObject(MbsWriter mbs, MbsType type)
	{
		this.mbs = mbs;
		this.type = type;
		this.values = new Object[type.getFields().size()];
	}

	/** The writer this object belongs to; nested lists and objects must be created with it. */
	public MbsWriter getMbs()
	{
		return mbs;
	}

	public MbsType getType()
	{
		return type;
	}

	protected void set(int field, Object value)
	{
		MbsField f = type.getFields().get(field);
		try
		{
			values[field] = f.kind().check(value);
		}
		catch(IllegalArgumentException e)
		{
			throw new IllegalArgumentException(type + "." + f.name() + ": " + e.getMessage(), e);
		}
	}

	protected Object get(int field)
	{
		return values[field];
	}

	/** Creates a list of size objects of elementType in a LIST field. */
	protected <T extends MbsObject> MbsList<T> createList(int field, MbsType elementType, int size)
	{
		MbsList<T> list = new MbsList<>(mbs, elementType);
		list.allocateNew(size);
		set(field, list);
		return list;
	}

	/** Creates a list of size values of elementKind in a LIST field. */
	protected <T> MbsList<T> createList(int field, MbsKind elementKind, int size)
	{
		MbsList<T> list = new MbsList<>(mbs, elementKind);
		list.allocateNew(size);
		set(field, list);
		return list;
	}
}
