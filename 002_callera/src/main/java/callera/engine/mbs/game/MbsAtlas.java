/*
 * Describes an atlas as a "game.Atlas" object: id, name, an allScenes flag and a list of members.
 * Each is written by its field index through the setters and createMembers.
 */
package callera.engine.mbs.game;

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
 * An atlas and the resources packed in it.
 */
public final class MbsAtlas extends MbsObject
{
	public static final MbsType TYPE = new MbsType("game.Atlas", MbsAtlas::new,
		field("id", INT),
		field("name", STRING),
		field("allScenes", BOOLEAN),
		field("members", LIST));

	public MbsAtlas(MbsWriter mbs)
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

	public void setAllScenes(boolean value)
	{
		set(2, value);
	}

	/**
	 * Creates the INT list at field 3, so each member is stored as a plain number rather than as
	 * an embedded object.
	 */
	public MbsList<Integer> createMembers(int size)
	{
		return createList(3, INT, size);
	}
}
