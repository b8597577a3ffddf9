/*
 * Describes one tile of a tileset as a "res.Tile" object. It holds its id, a collision shape id
 * and an autotile format id (each -1 for none per the class comment), a data string and a list of
 * frame durations.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A tile: its collision shape (-1 none), data, autotile format (-1 none) and frames.
 */
public final class MbsTile extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Tile", MbsTile::new,
		field("id", INT),
		field("collisionID", INT),
		field("data", STRING),
		field("autotileFormat", INT),
		field("durations", LIST));

	public MbsTile(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setCollisionID(int value)
	{
		set(1, value);
	}

	public void setData(String value)
	{
		set(2, value);
	}

	public void setAutotileFormat(int value)
	{
		set(3, value);
	}

	/**
	 * Uses the same int-list layout as the durations of MbsAnimation and MbsBackground.
	 */
	public MbsList<Integer> createDurations(int size)
	{
		return createList(4, INT, size);
	}
}
