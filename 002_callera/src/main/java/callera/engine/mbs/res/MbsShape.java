/*
 * Describes a collision shape as a "res.Shape" object. A kind string tells polygon from circle;
 * the points list holds x,y pairs for a polygon, radius serves a circle, and density is stored
 * alongside.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A collision shape: a polygon by its points (x,y pairs) or a circle by its radius.
 */
public final class MbsShape extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Shape", MbsShape::new,
		field("id", INT),
		field("name", STRING),
		field("kind", STRING),
		field("points", LIST),
		field("radius", FLOAT),
		field("density", FLOAT));

	public MbsShape(MbsWriter mbs)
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

	public void setKind(String value)
	{
		set(2, value);
	}

	/**
	 * Points are flat floats, x then y, so a triangle's three points need a list of size 6.
	 */
	public MbsList<Float> createPoints(int size)
	{
		return createList(3, FLOAT, size);
	}

	public void setRadius(float value)
	{
		set(4, value);
	}

	public void setDensity(float value)
	{
		set(5, value);
	}
}
