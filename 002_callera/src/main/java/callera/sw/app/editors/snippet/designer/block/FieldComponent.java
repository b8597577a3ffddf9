package callera.sw.app.editors.snippet.designer.block;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;

/**
 * The component that shows and edits a field's value while no block is plugged into it. Each
 * takes some kinds of input; the field picks the component for the kind of value it holds.
 */
public interface FieldComponent
{
	/**
	 * Told when the look and feel changes, so the component can take the new colours.
	 */
	interface FieldLafUpdateListener
	{
		void lafUpdated();
	}
	
	/**
	 * The component can't show a value of that kind.
	 */
	class InvalidValueException extends Exception
	{
	}
	
	/**
	 * The field can't be edited, as in the palette.
	 */
	void disableField();
	
	boolean acceptsInputType(Class<? extends FieldInputTypes.FieldInputType> inputType);
	
	/**
	 * Shows the value without reporting it back to the field as an edit.
	 */
	void setValue(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object inputValue) throws InvalidValueException;
	
	AttributeType getAttributeType();
	
	Class<? extends FieldInputTypes.FieldInputType> getInputType();
	
	Object getInputValue();
	
	void setContainer(BlockHolder container);
	
	/**
	 * Extra height the block needs around the component.
	 */
	int getPreferredVPadding();
}
