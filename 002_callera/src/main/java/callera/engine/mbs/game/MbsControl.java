/*
 * Describes an input control as a "game.Control" object. It holds an id and a name at indexes 0
 * and 1, and an int list of key codes at index 2, so one control can carry several keys.
 */
package callera.engine.mbs.game;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A control and its key codes.
 */
public final class MbsControl extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.Control", MbsControl::new,
		field("id", INT),
		field("name", STRING),
		field("keys", LIST));

	public MbsControl(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setName(String value)
	{
		set(1, value);
	}

	/**
	 * Size is the number of key codes. The elements are INT kind, so each key is written as a
	 * plain integer.
	 */
	public MbsList<Integer> createKeys(int size)
	{
		return createList(2, INT, size);
	}
}
