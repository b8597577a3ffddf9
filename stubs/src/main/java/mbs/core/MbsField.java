// Replaces the maker's mbs serialization library (mbs.core): one named, typed field of an MBS type.
package mbs.core;

public record MbsField(String name, MbsKind kind)
{
	public static MbsField field(String name, MbsKind kind)
	{
		return new MbsField(name, kind);
	}
}
