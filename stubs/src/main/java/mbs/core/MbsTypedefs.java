// Replaces the maker's mbs serialization library (mbs.core): the set of types a file may hold. A
// type's id is its position, so new types go at the end.
package mbs.core;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class MbsTypedefs
{
	private final List<MbsType> types;
	private final Map<MbsType, Integer> ids = new HashMap<>();
	private final int signature;

	protected MbsTypedefs(MbsType... types)
	{
		this.types = List.of(types);
		CRC32 crc = new CRC32();
		for(int i = 0; i < types.length; i++)
		{
			ids.put(types[i], i);
			StringBuilder s = new StringBuilder(types[i].getName()).append('(');
			types[i].getFields().forEach(f -> s.append(f.name()).append(':').append(f.kind()).append(','));
			crc.update(s.append(')').toString().getBytes(StandardCharsets.UTF_8));
		}
		signature = (int) crc.getValue();
	}

	/** The type's id; IllegalArgumentException for a type not defined here. */
	public int idOf(MbsType type)
	{
		Integer id = ids.get(type);
		if(id == null)
		{
			throw new IllegalArgumentException("Type " + type + " is not in " + getClass().getName());
		}
		return id;
	}

	/** The type with that id, or null. */
	public MbsType typeAt(int id)
	{
		return id >= 0 && id < types.size() ? types.get(id) : null;
	}

	/** Changes whenever a type or field is added, removed, renamed or reordered. */
	public int getSignature()
	{
		return signature;
	}
}
