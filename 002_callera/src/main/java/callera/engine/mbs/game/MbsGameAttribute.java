/*
 * Holds one game attribute as a "game.GameAttribute" object: an id, a name, a type string and a
 * DYNAMIC value field.
 */
package callera.engine.mbs.game;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.DYNAMIC;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A game attribute and its value.
 */
public final class MbsGameAttribute extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.GameAttribute", MbsGameAttribute::new,
		field("id", INT),
		field("name", STRING),
		field("type", STRING),
		field("value", DYNAMIC));

	public MbsGameAttribute(MbsWriter mbs)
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

	public void setType(String value)
	{
		set(2, value);
	}

	/**
	 * The value field is DYNAMIC, so this setter takes any Object. setType and setValue are
	 * independent, so the caller keeps the type name and the value consistent.
	 */
	public void setValue(Object value)
	{
		set(3, value);
	}
}
