/*
 * Pairs two actor groups that collide as a "game.CollisionGroup" object. The int fields group1 and
 * group2 are written at indexes 0 and 1, and MbsGame gathers these pairs through
 * createCollisionGroups.
 */
package callera.engine.mbs.game;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Two actor groups that collide.
 */
public final class MbsCollisionGroup extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.CollisionGroup", MbsCollisionGroup::new,
		field("group1", INT),
		field("group2", INT));

	public MbsCollisionGroup(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setGroup1(int value)
	{
		set(0, value);
	}

	public void setGroup2(int value)
	{
		set(1, value);
	}
}
