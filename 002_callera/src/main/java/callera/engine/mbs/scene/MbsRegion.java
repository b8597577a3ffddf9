package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsKind;
import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A region or terrain region. A circle has its radius; any other shape its size and its
 * points (x and y in turn, relative to the position). Color is RGB; group is the actor group of a
 * terrain region.
 */
public final class MbsRegion extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.Region", MbsRegion::new,
		field("id", INT),
		field("name", STRING),
		field("type", STRING),
		field("x", FLOAT),
		field("y", FLOAT),
		field("width", FLOAT),
		field("height", FLOAT),
		field("radius", FLOAT),
		field("points", LIST),
		field("color", INT),
		field("group", INT));

	public MbsRegion(MbsWriter mbs)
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

	public void setType(String value)
	{
		set(2, value);
	}

	public void setX(float value)
	{
		set(3, value);
	}

	public void setY(float value)
	{
		set(4, value);
	}

	public void setWidth(float value)
	{
		set(5, value);
	}

	public void setHeight(float value)
	{
		set(6, value);
	}

	public void setRadius(float value)
	{
		set(7, value);
	}

	public MbsList<Float> createPoints(int size)
	{
		return createList(8, MbsKind.FLOAT, size);
	}

	public void setColor(int value)
	{
		set(9, value);
	}

	public void setGroup(int value)
	{
		set(10, value);
	}
}
