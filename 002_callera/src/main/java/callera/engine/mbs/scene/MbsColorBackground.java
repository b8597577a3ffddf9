package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * The colour background of a scene: type "color" uses the first colour (-1 for each
 * component when the scene has no colour), type "gradient" runs from the first colour at the top to
 * the second.
 */
public final class MbsColorBackground extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.ColorBackground", MbsColorBackground::new,
		field("type", STRING),
		field("r1", INT),
		field("g1", INT),
		field("b1", INT),
		field("r2", INT),
		field("g2", INT),
		field("b2", INT));

	public MbsColorBackground(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setR1(int value)
	{
		set(1, value);
	}

	public void setG1(int value)
	{
		set(2, value);
	}

	public void setB1(int value)
	{
		set(3, value);
	}

	public void setR2(int value)
	{
		set(4, value);
	}

	public void setG2(int value)
	{
		set(5, value);
	}

	public void setB2(int value)
	{
		set(6, value);
	}
}
