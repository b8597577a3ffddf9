// Replaces the maker's mbs serialization library (mbs.io.MbsWriter): encodes a tree of MbsObjects,
// MbsLists and values into the byte layout of MbsFormat.
//
// Generated-style classes (see callera.engine.mbs) follow one pattern:
//   - a class per type extends MbsObject and declares
//       public static final MbsType TYPE = new MbsType("group.Name", Cls::new, field("a", INT), ...);
//     with a constructor Cls(MbsWriter mbs) { super(mbs, TYPE); }
//   - per field i a typed setter: setA(int v) { set(i, v); }; a LIST field gets
//       MbsList<Elem> createAs(int size) { return createList(i, Elem.TYPE, size); }
//   - a static factory for top-level lists: new_Cls_list(MbsWriter mbs) { return new MbsList<>(mbs, TYPE); }
//   - every TYPE is listed once in the Typedefs class (its position is its id; append new ones).
// Writing: new MbsWriter(Typedefs.instance, compress), build the tree (allocateNew, then fill each
// slot with getNextObject or add), setRoot, prepareForOutput, writeToFile.
package mbs.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import mbs.core.MbsTypedefs;

public final class MbsWriter
{
	private final MbsTypedefs typedefs;
	private final boolean compressed;
	private Object root;
	private byte[] output;

	public MbsWriter(MbsTypedefs typedefs, boolean compressed)
	{
		this.typedefs = typedefs;
		this.compressed = compressed;
	}

	/** The root: an MbsObject or MbsList created with this writer. */
	public void setRoot(Object root)
	{
		if(!(root instanceof MbsObject) && !(root instanceof MbsList))
		{
			throw new IllegalArgumentException("The root must be an MbsObject or an MbsList");
		}
		this.root = root;
		this.output = null;
	}

	/**
	 * Encodes the tree. Fails with IllegalStateException when a list slot is left unfilled, an
	 * object belongs to another writer, or its type is not in the typedefs.
	 */
	public void prepareForOutput()
	{
		if(root == null)
		{
			throw new IllegalStateException("No root set");
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream head = new DataOutputStream(bytes);
			head.write(MbsFormat.MAGIC);
			head.writeInt(typedefs.getSignature());
			head.writeByte(compressed ? MbsFormat.FLAG_DEFLATED : 0);
			head.flush();
			OutputStream body = compressed ? new DeflaterOutputStream(bytes) : bytes;
			DataOutputStream out = new DataOutputStream(body);
			writeValue(out, root, new IdentityHashMap<>());
			out.close();
			output = bytes.toByteArray();
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	public void writeToFile(File file)
	{
		if(output == null)
		{
			throw new IllegalStateException("prepareForOutput has not run");
		}
		try
		{
			Files.write(file.toPath(), output);
		}
		catch(IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private void writeValue(DataOutputStream out, Object v, Map<Object, Boolean> path) throws IOException
	{
		if(v == null)
		{
			out.writeByte(MbsFormat.NULL);
		}
		else if(v instanceof Boolean b)
		{
			out.writeByte(b ? MbsFormat.TRUE : MbsFormat.FALSE);
		}
		else if(v instanceof Integer i)
		{
			out.writeByte(MbsFormat.INT);
			out.writeInt(i);
		}
		else if(v instanceof Long l)
		{
			out.writeByte(MbsFormat.LONG);
			out.writeLong(l);
		}
		else if(v instanceof Float f)
		{
			out.writeByte(MbsFormat.FLOAT);
			out.writeFloat(f);
		}
		else if(v instanceof Double d)
		{
			out.writeByte(MbsFormat.DOUBLE);
			out.writeDouble(d);
		}
		else if(v instanceof String s)
		{
			out.writeByte(MbsFormat.STRING);
			writeString(out, s);
		}
		else if(v instanceof MbsObject o)
		{
			enter(o, o.getMbs(), path);
			out.writeByte(MbsFormat.OBJECT);
			out.writeShort(typeId(o));
			int count = o.getType().getFields().size();
			out.writeShort(count);
			for(int i = 0; i < count; i++)
			{
				writeValue(out, o.get(i), path);
			}
			path.remove(o);
		}
		else if(v instanceof MbsList<?> l)
		{
			enter(l, l.getMbs(), path);
			if(l.size() != l.capacity())
			{
				throw new IllegalStateException("A list has " + (l.capacity() - l.size()) + " of its " + l.capacity() + " slots unfilled");
			}
			writeList(out, l.elements(), path);
			path.remove(l);
		}
		else if(v instanceof List<?> l)
		{
			writeList(out, l, path);
		}
		else if(v instanceof Map<?, ?> m)
		{
			out.writeByte(MbsFormat.MAP);
			out.writeInt(m.size());
			for(Map.Entry<?, ?> e : m.entrySet())
			{
				writeString(out, (String) e.getKey());
				writeValue(out, e.getValue(), path);
			}
		}
		else
		{
			throw new IllegalStateException("Cannot encode " + v.getClass().getName());
		}
	}

	private void enter(Object node, MbsWriter owner, Map<Object, Boolean> path)
	{
		if(owner != this)
		{
			throw new IllegalStateException("An object of another writer is in the tree");
		}
		if(path.put(node, Boolean.TRUE) != null)
		{
			throw new IllegalStateException("The tree contains itself");
		}
	}

	private int typeId(MbsObject o)
	{
		try
		{
			return typedefs.idOf(o.getType());
		}
		catch(IllegalArgumentException e)
		{
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private void writeList(DataOutputStream out, List<?> l, Map<Object, Boolean> path) throws IOException
	{
		out.writeByte(MbsFormat.LIST);
		out.writeInt(l.size());
		for(Object e : l)
		{
			writeValue(out, e, path);
		}
	}

	private static void writeString(DataOutputStream out, String s) throws IOException
	{
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}
}
