/*
 * Pairs one attribute id with its value as a "res.BehaviorValue" object, the element type of
 * MbsBehavior's values list.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.DYNAMIC;
import static mbs.core.MbsKind.INT;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * The value of one attribute of an attached behavior.
 */
public final class MbsBehaviorValue extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.BehaviorValue", MbsBehaviorValue::new,
		field("id", INT),
		field("value", DYNAMIC));

	public MbsBehaviorValue(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	/**
	 * The DYNAMIC field accepts any Object, so this one class serves attribute values of every
	 * type.
	 */
	public void setValue(Object value)
	{
		set(1, value);
	}
}
