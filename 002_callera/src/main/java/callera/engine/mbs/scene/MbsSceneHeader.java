/*
 * Declares the three-field record of one scene list entry: the setters write fields 0 to 2 by
 * their position in TYPE, and new_MbsSceneHeader_list makes a list for such entries on a writer.
 */
package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * One entry of the scene list: a scene's ID, name and description.
 */
public final class MbsSceneHeader extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.SceneHeader", MbsSceneHeader::new,
		field("id", INT),
		field("name", STRING),
		field("description", STRING));

	public MbsSceneHeader(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	/**
	 * This list is made directly on the writer with TYPE as its element type, not through
	 * createList inside a parent object's field.
	 */
	public static MbsList<MbsSceneHeader> new_MbsSceneHeader_list(MbsWriter mbs)
	{
		return new MbsList<>(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setName(String value)
	{
		set(1, value);
	}

	public void setDescription(String value)
	{
		set(2, value);
	}
}
