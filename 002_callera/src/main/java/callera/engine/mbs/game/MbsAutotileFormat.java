/*
 * Stores an autotile format as a "game.AutotileFormat" object: id, name, the across and down
 * counts, and two flat int lists. Corners holds four x,y corner pairs per animation. Flags maps
 * each flag value to an animation.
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
 * An autotile format: per animation its four corners as x,y pairs, and per flag (0-255) its animation.
 */
public final class MbsAutotileFormat extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.AutotileFormat", MbsAutotileFormat::new,
		field("id", INT),
		field("name", STRING),
		field("across", INT),
		field("down", INT),
		field("corners", LIST),
		field("flags", LIST));

	public MbsAutotileFormat(MbsWriter mbs)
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

	public void setAcross(int value)
	{
		set(2, value);
	}

	public void setDown(int value)
	{
		set(3, value);
	}

	/**
	 * Each animation takes 8 ints here (four corners, x then y), so three animations need a size
	 * of 24.
	 */
	public MbsList<Integer> createCorners(int size)
	{
		return createList(4, INT, size);
	}

	/**
	 * There is one entry per flag value, so for flags 0 to 255 the list has 256 entries and the
	 * flag is the index.
	 */
	public MbsList<Integer> createFlags(int size)
	{
		return createList(5, INT, size);
	}
}
