package callera.engine.mbs.snippet;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.DYNAMIC;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * An attribute (variable) of a snippet. The default value is any MBS value: a Boolean, number,
 * String, MbsObject, MbsList, or a List or String-keyed Map of these.
 */
public final class MbsAttributeDef extends MbsObject
{
	public static final MbsType TYPE = new MbsType("snippet.AttributeDef", MbsAttributeDef::new,
		field("type", STRING),
		field("id", INT),
		field("order", INT),
		field("name", STRING),
		field("fullname", STRING),
		field("description", STRING),
		field("dropdown", STRING),
		field("defaultValue", DYNAMIC),
		field("hidden", BOOLEAN));

	public MbsAttributeDef(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setId(int value)
	{
		set(1, value);
	}

	public void setOrder(int value)
	{
		set(2, value);
	}

	public void setName(String value)
	{
		set(3, value);
	}

	public void setFullname(String value)
	{
		set(4, value);
	}

	public void setDescription(String value)
	{
		set(5, value);
	}

	public void setDropdown(String value)
	{
		set(6, value);
	}

	public void setDefaultValue(Object value)
	{
		set(7, value);
	}

	public void setHidden(boolean value)
	{
		set(8, value);
	}
}
