/*
 * Records a user-defined actor group as a "game.ActorGroup" object, with its id at index 0 and its
 * name at index 1. MbsGame collects these through createGroups.
 */
package callera.engine.mbs.game;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An actor group of the user's.
 */
public final class MbsActorGroup extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.ActorGroup", MbsActorGroup::new,
		field("id", INT),
		field("name", STRING));

	public MbsActorGroup(MbsWriter mbs)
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
}
