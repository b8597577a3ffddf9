/*
 * Names a font resource as a "res.Font" object with an id, a name and a prerendered flag. Per the
 * class comment, the character data is not held here but in a separate font-ID.fnt.mbs file.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A font; its characters are in font-ID.fnt.mbs.
 */
public final class MbsFont extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Font", MbsFont::new,
		field("id", INT),
		field("name", STRING),
		field("prerendered", BOOLEAN));

	public MbsFont(MbsWriter mbs)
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

	public void setPrerendered(boolean value)
	{
		set(2, value);
	}
}
