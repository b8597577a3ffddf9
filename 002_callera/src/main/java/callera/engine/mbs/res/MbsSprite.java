/*
 * Describes a sprite as a "res.Sprite" object: its id, its name, the id of its default animation,
 * and the list of its MbsAnimation entries built at index 3.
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
 * A sprite and its animations.
 */
public final class MbsSprite extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Sprite", MbsSprite::new,
		field("id", INT),
		field("name", STRING),
		field("defaultAnimation", INT),
		field("animations", LIST));

	public MbsSprite(MbsWriter mbs)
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
	 * Stored as an int, not as an embedded animation; the animations themselves live in the list
	 * at index 3.
	 */
	public void setDefaultAnimation(int value)
	{
		set(2, value);
	}

	public MbsList<MbsAnimation> createAnimations(int size)
	{
		return createList(3, MbsAnimation.TYPE, size);
	}
}
