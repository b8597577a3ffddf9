// Replaces the maker's mbs serialization library: the byte layout MbsWriter writes and
// ReflectionReader reads (big-endian).
//   file   = 'M' 'B' 'S' version(1) | typedefs signature (int) | flags (byte, bit 0: body deflated) | body
//   body   = value (the root)
//   value  = tag (byte) and payload:
//            NULL, FALSE, TRUE: none | INT: int | LONG: long | FLOAT: float | DOUBLE: double
//            STRING: int byte count, UTF-8 bytes
//            LIST: int count, values
//            MAP: int count, (STRING payload key, value) pairs
//            OBJECT: unsigned short type id, unsigned short field count, field values in type order
package mbs.io;

public final class MbsFormat
{
	public static final byte[] MAGIC = {'M', 'B', 'S', 1};
	public static final int FLAG_DEFLATED = 1;

	public static final int NULL = 0, FALSE = 1, TRUE = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6,
		STRING = 7, LIST = 8, MAP = 9, OBJECT = 10;

	private MbsFormat()
	{
	}
}
