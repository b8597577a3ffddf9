/*
 * Describes one animation of a sprite as a "res.Animation" object. It holds per-frame durations,
 * the across-by-down grid of its sheet, an origin, looping and sync flags, and its collision
 * shapes. MbsSprite collects these through createAnimations.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An animation of a sprite; its frames lie in a sheet of across by down cells.
 */
public final class MbsAnimation extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Animation", MbsAnimation::new,
		field("id", INT),
		field("name", STRING),
		field("durations", LIST),
		field("across", INT),
		field("down", INT),
		field("originX", INT),
		field("originY", INT),
		field("looping", BOOLEAN),
		field("sync", BOOLEAN),
		field("shapes", LIST));

	public MbsAnimation(MbsWriter mbs)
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
	 * One int per frame. If every cell of a 4-across, 2-down sheet is a frame, the sheet has 8
	 * frames and this list gets size 8.
	 */
	public MbsList<Integer> createDurations(int size)
	{
		return createList(2, INT, size);
	}

	public void setAcross(int value)
	{
		set(3, value);
	}

	public void setDown(int value)
	{
		set(4, value);
	}

	public void setOriginX(int value)
	{
		set(5, value);
	}

	public void setOriginY(int value)
	{
		set(6, value);
	}

	public void setLooping(boolean value)
	{
		set(7, value);
	}

	public void setSync(boolean value)
	{
		set(8, value);
	}

	/**
	 * Builds the MbsShape list at index 9, the last field in TYPE, so it follows every scalar
	 * field.
	 */
	public MbsList<MbsShape> createShapes(int size)
	{
		return createList(9, MbsShape.TYPE, size);
	}
}
