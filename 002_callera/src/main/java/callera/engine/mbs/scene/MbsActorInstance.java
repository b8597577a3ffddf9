/*
 * Places one actor in a scene as a "scene.ActorInstance" object. It holds position, layer, draw
 * order, angle, scale, group and actor type ids, and a customized flag. createSnippets builds the
 * MbsSnippet list at index 12, which the class comment ties to customized instances.
 */
package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An actor placed in a scene. Its snippets are set only when it is customized.
 */
public final class MbsActorInstance extends MbsObject
{
	/**
	 * Thirteen fields, at indexes 0 to 12; each setter below passes its field's position, so x is
	 * 2 and actorTypeID is 11.
	 */
	public static final MbsType TYPE = new MbsType("scene.ActorInstance", MbsActorInstance::new,
		field("id", INT),
		field("name", STRING),
		field("x", INT),
		field("y", INT),
		field("layerID", INT),
		field("order", INT),
		field("angle", FLOAT),
		field("customized", BOOLEAN),
		field("scaleX", FLOAT),
		field("scaleY", FLOAT),
		field("groupID", INT),
		field("actorTypeID", INT),
		field("snippets", LIST));

	public MbsActorInstance(MbsWriter mbs)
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
	 * Position is INT while angle and scale are FLOAT, so the setters' argument types follow each
	 * field's kind.
	 */
	public void setX(int value)
	{
		set(2, value);
	}

	public void setY(int value)
	{
		set(3, value);
	}

	public void setLayerID(int value)
	{
		set(4, value);
	}

	public void setOrder(int value)
	{
		set(5, value);
	}

	public void setAngle(float value)
	{
		set(6, value);
	}

	/**
	 * Per the class comment, the snippets list belongs only to customized instances, so this flag
	 * and createSnippets go together.
	 */
	public void setCustomized(boolean value)
	{
		set(7, value);
	}

	public void setScaleX(float value)
	{
		set(8, value);
	}

	public void setScaleY(float value)
	{
		set(9, value);
	}

	public void setGroupID(int value)
	{
		set(10, value);
	}

	public void setActorTypeID(int value)
	{
		set(11, value);
	}

	public MbsList<MbsSnippet> createSnippets(int size)
	{
		return createList(12, MbsSnippet.TYPE, size);
	}
}
