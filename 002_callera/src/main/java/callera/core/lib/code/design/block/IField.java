package callera.core.lib.code.design.block;

import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * A filled-in field of a block, in the design tree or on screen.
 */
public interface IField
{
	Class<? extends FieldInputTypes.FieldInputType> getInputType();
	
	Object getInputValue();
	
	/**
	 * The typed text of a code input; null for any other input.
	 */
	default String asCode()
	{
		return getInputType() == FieldInputTypes.CodeInput.class && getInputValue() instanceof String code ? code : null;
	}
}
