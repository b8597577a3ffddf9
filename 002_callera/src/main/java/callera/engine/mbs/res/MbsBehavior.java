/*
 * Attaches a behavior to an actor type as a "res.Behavior" object: its id, an enabled flag, and a
 * list of MbsBehaviorValue entries at index 2. MbsActorType gathers these through createBehaviors.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A behavior attached to an actor type and its attribute values.
 */
public final class MbsBehavior extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Behavior", MbsBehavior::new,
		field("id", INT),
		field("enabled", BOOLEAN),
		field("values", LIST));

	public MbsBehavior(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setEnabled(boolean value)
	{
		set(1, value);
	}

	/**
	 * Size is the number of attribute values. Each element carries its own attribute id and a
	 * DYNAMIC value.
	 */
	public MbsList<MbsBehaviorValue> createValues(int size)
	{
		return createList(2, MbsBehaviorValue.TYPE, size);
	}
}
