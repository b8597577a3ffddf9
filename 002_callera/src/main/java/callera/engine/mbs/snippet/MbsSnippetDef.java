/*
 * Declares the snippet definition record with 14 fields: 11 scalar fields written by position
 * through set, and three nested lists of MbsAttributeDef, MbsBlock and MbsEvent records made with
 * createList. new_MbsSnippetDef_list makes the list that holds these definitions on a writer, and
 * each definition in turn owns its three lists, so one definition nests three record types below
 * it.
 */
package callera.engine.mbs.snippet;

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
 * One snippet (behavior) of the snippet list.
 */
public final class MbsSnippetDef extends MbsObject
{
	/**
	 * Positions 0 to 10 are scalars and 11 to 13 are lists; a field added before the lists shifts
	 * the indices of all three create methods.
	 */
	public static final MbsType TYPE = new MbsType("snippet.SnippetDef", MbsSnippetDef::new,
		field("type", STRING),
		field("id", INT),
		field("name", STRING),
		field("description", STRING),
		field("packageName", STRING),
		field("classname", STRING),
		field("drawOrder", INT),
		field("sceneID", INT),
		field("actorID", INT),
		field("attachedEvent", BOOLEAN),
		field("design", BOOLEAN),
		field("attributes", LIST),
		field("blocks", LIST),
		field("events", LIST));

	public MbsSnippetDef(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	/**
	 * This list is made straight on the writer with this type as its element type, the same way
	 * MbsSceneHeader makes the scene list.
	 */
	public static MbsList<MbsSnippetDef> new_MbsSnippetDef_list(MbsWriter mbs)
	{
		return new MbsList<>(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setId(int value)
	{
		set(1, value);
	}

	public void setName(String value)
	{
		set(2, value);
	}

	public void setDescription(String value)
	{
		set(3, value);
	}

	public void setPackageName(String value)
	{
		set(4, value);
	}

	public void setClassname(String value)
	{
		set(5, value);
	}

	public void setDrawOrder(int value)
	{
		set(6, value);
	}

	public void setSceneID(int value)
	{
		set(7, value);
	}

	public void setActorID(int value)
	{
		set(8, value);
	}

	public void setAttachedEvent(boolean value)
	{
		set(9, value);
	}

	public void setDesign(boolean value)
	{
		set(10, value);
	}

	/**
	 * Each create method takes the number of elements up front, and the element type decides which
	 * record class fills the list.
	 */
	public MbsList<MbsAttributeDef> createAttributes(int size)
	{
		return createList(11, MbsAttributeDef.TYPE, size);
	}

	public MbsList<MbsBlock> createBlocks(int size)
	{
		return createList(12, MbsBlock.TYPE, size);
	}

	public MbsList<MbsEvent> createEvents(int size)
	{
		return createList(13, MbsEvent.TYPE, size);
	}
}
