/*
 * Declares the record of one snippet event for the MBS writer: six fields in TYPE, each written by
 * the setter that uses the field's position as its index.
 */
package callera.engine.mbs.snippet;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An event of a snippet.
 */
public final class MbsEvent extends MbsObject
{
	/**
	 * The field order fixes the indices 0 to 5 used below: id and order are ints, name and
	 * displayName strings, and repeats and enabled booleans.
	 */
	public static final MbsType TYPE = new MbsType("snippet.Event", MbsEvent::new,
		field("id", INT),
		field("order", INT),
		field("name", STRING),
		field("displayName", STRING),
		field("repeats", BOOLEAN),
		field("enabled", BOOLEAN));

	public MbsEvent(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setOrder(int value)
	{
		set(1, value);
	}

	public void setName(String value)
	{
		set(2, value);
	}

	public void setDisplayName(String value)
	{
		set(3, value);
	}

	public void setRepeats(boolean value)
	{
		set(4, value);
	}

	public void setEnabled(boolean value)
	{
		set(5, value);
	}
}
