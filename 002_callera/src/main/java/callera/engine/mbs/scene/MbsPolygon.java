package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.LIST;

import mbs.core.MbsKind;
import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A polygon of the scene's terrain: its smallest x and y, and its points relative to them
 * (x and y in turn).
 */
public final class MbsPolygon extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.Polygon", MbsPolygon::new,
		field("x", FLOAT),
		field("y", FLOAT),
		field("points", LIST));

	public MbsPolygon(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setX(float value)
	{
		set(0, value);
	}

	public void setY(float value)
	{
		set(1, value);
	}

	public MbsList<Float> createPoints(int size)
	{
		return createList(2, MbsKind.FLOAT, size);
	}
}
