/*
 * Describes an actor type as a "res.ActorType" object. It holds int ids for its sprite, group and
 * event snippet, a physics mode, three flags, an embedded body object and a list of attached
 * behaviors. Scalars are written by index through the setters, setBody stores a nested object at
 * index 9, and createBehaviors builds the MbsBehavior list at index 10.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.OBJECT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An actor type: its sprite, group, physics and behaviors.
 */
public final class MbsActorType extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.ActorType", MbsActorType::new,
		field("id", INT),
		field("name", STRING),
		field("sprite", INT),
		field("group", INT),
		field("eventSnippetID", INT),
		field("physicsMode", INT),
		field("autoScale", BOOLEAN),
		field("continuous", BOOLEAN),
		field("pausable", BOOLEAN),
		field("body", OBJECT),
		field("behaviors", LIST));

	public MbsActorType(MbsWriter mbs)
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
	 * The sprite is stored as an int reference rather than as an embedded MbsSprite, unlike the
	 * body at index 9.
	 */
	public void setSprite(int value)
	{
		set(2, value);
	}

	public void setGroup(int value)
	{
		set(3, value);
	}

	public void setEventSnippetID(int value)
	{
		set(4, value);
	}

	public void setPhysicsMode(int value)
	{
		set(5, value);
	}

	public void setAutoScale(boolean value)
	{
		set(6, value);
	}

	public void setContinuous(boolean value)
	{
		set(7, value);
	}

	public void setPausable(boolean value)
	{
		set(8, value);
	}

	/**
	 * The parameter is a general MbsObject, so the caller chooses what fills this OBJECT field.
	 * MbsBody is the type shaped for an actor type's physical body.
	 */
	public void setBody(MbsObject value)
	{
		set(9, value);
	}

	public MbsList<MbsBehavior> createBehaviors(int size)
	{
		return createList(10, MbsBehavior.TYPE, size);
	}
}
