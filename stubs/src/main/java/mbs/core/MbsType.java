// Replaces the maker's mbs serialization library (mbs.core): an MBS object type, its ordered fields
// and how to create an instance bound to a writer.
package mbs.core;

import java.util.List;
import java.util.function.Function;

import mbs.io.MbsObject;
import mbs.io.MbsWriter;

public final class MbsType
{
	private final String name;
	private final Function<MbsWriter, ? extends MbsObject> factory;
	private final List<MbsField> fields;

	public MbsType(String name, Function<MbsWriter, ? extends MbsObject> factory, MbsField... fields)
	{
		this.name = name;
		this.factory = factory;
		this.fields = List.of(fields);
	}

	public String getName()
	{
		return name;
	}

	public List<MbsField> getFields()
	{
		return fields;
	}

	public MbsObject create(MbsWriter mbs)
	{
		return factory.apply(mbs);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
