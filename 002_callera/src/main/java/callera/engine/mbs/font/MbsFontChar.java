/*
 * Describes one glyph of a bitmap font as a "font.Char" object: eight int fields, each written by
 * a setter whose index matches that field's position in TYPE.
 */
package callera.engine.mbs.font;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A character of a bitmap font: where it lies in the picture and how it is placed.
 */
public final class MbsFontChar extends MbsObject
{
	/**
	 * Field order fixes the indexes 0 to 7 that the setters pass to set; inserting or moving a
	 * field shifts every later index.
	 */
	public static final MbsType TYPE = new MbsType("font.Char", MbsFontChar::new,
		field("id", INT),
		field("x", INT),
		field("y", INT),
		field("width", INT),
		field("height", INT),
		field("xoffset", INT),
		field("yoffset", INT),
		field("xadvance", INT));

	public MbsFontChar(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setId(int value)
	{
		set(0, value);
	}

	public void setX(int value)
	{
		set(1, value);
	}

	public void setY(int value)
	{
		set(2, value);
	}

	public void setWidth(int value)
	{
		set(3, value);
	}

	public void setHeight(int value)
	{
		set(4, value);
	}

	public void setXoffset(int value)
	{
		set(5, value);
	}

	public void setYoffset(int value)
	{
		set(6, value);
	}

	public void setXadvance(int value)
	{
		set(7, value);
	}
}
