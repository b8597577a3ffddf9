/*
 * Holds a bitmap font's metrics and its glyphs as a "font.Font" object. The eight scalar setters
 * write fields 0 to 7, and createChars builds the glyph list at field 8, whose elements are
 * MbsFontChar objects.
 */
package callera.engine.mbs.font;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.LIST;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A bitmap font as the engine draws it: its metrics and characters.
 */
public final class MbsFontFile extends MbsObject
{
	public static final MbsType TYPE = new MbsType("font.Font", MbsFontFile::new,
		field("face", STRING),
		field("size", INT),
		field("lineHeight", INT),
		field("base", INT),
		field("scaleW", INT),
		field("scaleH", INT),
		field("spacingX", INT),
		field("spacingY", INT),
		field("chars", LIST));

	public MbsFontFile(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setFace(String value)
	{
		set(0, value);
	}

	public void setSize(int value)
	{
		set(1, value);
	}

	public void setLineHeight(int value)
	{
		set(2, value);
	}

	public void setBase(int value)
	{
		set(3, value);
	}

	public void setScaleW(int value)
	{
		set(4, value);
	}

	public void setScaleH(int value)
	{
		set(5, value);
	}

	public void setSpacingX(int value)
	{
		set(6, value);
	}

	public void setSpacingY(int value)
	{
		set(7, value);
	}

	/**
	 * Makes the list at field 8, typed by MbsFontChar.TYPE, with size giving the number of glyphs.
	 * The index 8 must stay equal to the position of "chars" in TYPE.
	 */
	public MbsList<MbsFontChar> createChars(int size)
	{
		return createList(8, MbsFontChar.TYPE, size);
	}
}
