/*
 * Declares the record of one block a snippet receives: type, id and blockID sit at positions 0, 1
 * and 2 of TYPE, and the three setters address them by those indices.
 */
package callera.engine.mbs.snippet;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A custom block a snippet receives ("receiver" when mounted, else "ureceiver").
 */
public final class MbsBlock extends MbsObject
{
	public static final MbsType TYPE = new MbsType("snippet.Block", MbsBlock::new,
		field("type", STRING),
		field("id", INT),
		field("blockID", INT));

	public MbsBlock(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setId(int value)
	{
		set(1, value);
	}

	/**
	 * id and blockID are both ints at neighbouring positions, so swapping the indices of the two
	 * setters would still run but would write each value into the other field.
	 */
	public void setBlockID(int value)
	{
		set(2, value);
	}
}
