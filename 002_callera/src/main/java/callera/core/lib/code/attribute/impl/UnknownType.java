package callera.core.lib.code.attribute.impl;

import java.util.List;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * The type of a tag no known type has. It takes any block and any typed code, so what was saved
 * under it can still be shown.
 */
public class UnknownType extends AttributeType
{
	private UnknownType(String tag)
	{
		super(tag, "Dynamic", List.of(new FieldInputTypes.BlockInput(), new FieldInputTypes.CodeInput(FieldInputTypes.CODE_INPUT_TEXT, ""), new FieldInputTypes.NullInput()), false);
	}
	
	public static UnknownType fromTag(String tag)
	{
		return new UnknownType(tag);
	}
	
	@Override
	public String getDisplayName()
	{
		return getTag();
	}
}
