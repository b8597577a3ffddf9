/*
 * Describes a background as a "res.Background" object. It holds its size, scroll velocity and
 * parallax as floats, repeat and resize flags, and a list of frame durations. The setters write by
 * the field order in TYPE, and createDurations builds the int list at index 10.
 */
package callera.engine.mbs.res;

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
 * A background and how it scrolls.
 */
public final class MbsBackground extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Background", MbsBackground::new,
		field("id", INT),
		field("name", STRING),
		field("width", INT),
		field("height", INT),
		field("xVelocity", FLOAT),
		field("yVelocity", FLOAT),
		field("xParallax", FLOAT),
		field("yParallax", FLOAT),
		field("repeats", BOOLEAN),
		field("resized", BOOLEAN),
		field("durations", LIST));

	public MbsBackground(MbsWriter mbs)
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

	public void setWidth(int value)
	{
		set(2, value);
	}

	public void setHeight(int value)
	{
		set(3, value);
	}

	/**
	 * The velocity and parallax fields are FLOAT kind, so these four setters take floats, unlike
	 * the INT width and height.
	 */
	public void setXVelocity(float value)
	{
		set(4, value);
	}

	public void setYVelocity(float value)
	{
		set(5, value);
	}

	public void setXParallax(float value)
	{
		set(6, value);
	}

	public void setYParallax(float value)
	{
		set(7, value);
	}

	public void setRepeats(boolean value)
	{
		set(8, value);
	}

	public void setResized(boolean value)
	{
		set(9, value);
	}

	/**
	 * Uses the same int-list layout as the durations of MbsAnimation and MbsTile.
	 */
	public MbsList<Integer> createDurations(int size)
	{
		return createList(10, INT, size);
	}
}
