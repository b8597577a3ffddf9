// Replaces the maker's mbs serialization library (mbs.core.reflect.ReflectionReader): reads an MBS
// file written by MbsWriter into plain Java: objects become maps of field name to value (in field
// order), lists become lists, values their boxed Java values.
package mbs.core.reflect;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import mbs.core.MbsType;
import mbs.core.MbsTypedefs;
import mbs.io.MbsFormat;

public final class ReflectionReader
{
	/** The map key under which typeNames puts an object's type name. */
	public static final String TYPE_KEY = "$type";

	private final MbsTypedefs typedefs;
	private final boolean strict;
	private final boolean typeNames;
	private Object root;

	/**
	 * @param strict when true, data written with other typedefs and unknown type ids are errors;
	 *               when false they are read anyway, unknown types and fields named by their index
	 * @param typeNames when true, each object's map also holds its type name under TYPE_KEY
	 */
	public ReflectionReader(MbsTypedefs typedefs, boolean strict, boolean typeNames)
	{
		this.typedefs = typedefs;
		this.strict = strict;
		this.typeNames = typeNames;
	}

	public void readData(byte[] data) throws IOException
	{
		if(data.length < 9 || !Arrays.equals(Arrays.copyOf(data, 4), MbsFormat.MAGIC))
		{
			throw new IOException("Not an MBS file");
		}
		DataInputStream head = new DataInputStream(new ByteArrayInputStream(data, 4, 5));
		int signature = head.readInt();
		int flags = head.readByte();
		if(strict && signature != typedefs.getSignature())
		{
			throw new IOException("The data was written with other type definitions");
		}
		InputStream body = new ByteArrayInputStream(data, 9, data.length - 9);
		if((flags & MbsFormat.FLAG_DEFLATED) != 0)
		{
			body = new InflaterInputStream(body);
		}
		try(DataInputStream in = new DataInputStream(body))
		{
			root = readValue(in);
			if(in.read() != -1)
			{
				throw new IOException("Unexpected data after the root value");
			}
		}
		catch(EOFException e)
		{
			throw new IOException("The MBS data is truncated", e);
		}
	}

	/** The tree read by readData. */
	public Object getReflectedRoot()
	{
		return root;
	}

	private Object readValue(DataInputStream in) throws IOException
	{
		int tag = in.readUnsignedByte();
		switch(tag)
		{
			case MbsFormat.NULL: return null;
			case MbsFormat.FALSE: return Boolean.FALSE;
			case MbsFormat.TRUE: return Boolean.TRUE;
			case MbsFormat.INT: return in.readInt();
			case MbsFormat.LONG: return in.readLong();
			case MbsFormat.FLOAT: return in.readFloat();
			case MbsFormat.DOUBLE: return in.readDouble();
			case MbsFormat.STRING: return readString(in);
			case MbsFormat.LIST:
			{
				int n = count(in);
				List<Object> list = new ArrayList<>(Math.min(n, 1024));
				for(int i = 0; i < n; i++)
				{
					list.add(readValue(in));
				}
				return list;
			}
			case MbsFormat.MAP:
			{
				int n = count(in);
				Map<String, Object> map = new LinkedHashMap<>();
				for(int i = 0; i < n; i++)
				{
					map.put(readString(in), readValue(in));
				}
				return map;
			}
			case MbsFormat.OBJECT:
			{
				int id = in.readUnsignedShort();
				int fields = in.readUnsignedShort();
				MbsType type = typedefs.typeAt(id);
				if(strict && (type == null || type.getFields().size() != fields))
				{
					throw new IOException("Unknown MBS type " + id);
				}
				Map<String, Object> map = new LinkedHashMap<>();
				if(typeNames)
				{
					map.put(TYPE_KEY, type == null ? "#" + id : type.getName());
				}
				for(int i = 0; i < fields; i++)
				{
					String name = type != null && i < type.getFields().size() ? type.getFields().get(i).name() : "#" + i;
					map.put(name, readValue(in));
				}
				return map;
			}
			default:
				throw new IOException("Bad MBS value tag " + tag);
		}
	}

	private static int count(DataInputStream in) throws IOException
	{
		int n = in.readInt();
		if(n < 0)
		{
			throw new IOException("Bad MBS count " + n);
		}
		return n;
	}

	private static String readString(DataInputStream in) throws IOException
	{
		int n = count(in);
		byte[] b = in.readNBytes(n);
		if(b.length != n)
		{
			throw new EOFException();
		}
		return new String(b, StandardCharsets.UTF_8);
	}
}
