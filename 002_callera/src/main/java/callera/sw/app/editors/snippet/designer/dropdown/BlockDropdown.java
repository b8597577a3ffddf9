/*
 * A combo box that shows a dropdown field's choices and keeps the chosen value as a code string.
 * Picks by the user go to the field as AstCode, while setValue and refresh reselect without
 * reporting anything. The quiet flag is set around every change to the list or selection made by
 * the code, which lets the action listener tell the user's picks apart from these changes.
 */
package callera.sw.app.editors.snippet.designer.dropdown;

import java.util.List;
import java.util.Objects;

import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockComboBox;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.snippet.designer.ast.AstCode;

/**
 * The field of a dropdown: a combo box of its choices. The field stores the chosen value as
 * code: the index of a fixed choice, or the ID of a resource, group or variable.
 */
public class BlockDropdown extends BlockComboBox<DropdownData.Option>
{
	private final DropdownData data;
	/**
	 * The stored code, or null for no choice. It may name a choice that isn't in the list.
	 */
	private String value;
	
	public BlockDropdown(Block parent, Field parentField, DropdownData data)
	{
		super(parent, parentField);
		this.data = data;
		lafUpdated();
		refresh();
		
		addActionListener(e ->
		{
			// Picking the choice that is already stored sends nothing to the field.
			if(!quiet && getSelectedItem() instanceof DropdownData.Option o && !o.value().equals(value))
			{
				value = o.value();
				parentField.valueUpdated(new AstCode(value));
			}
		});
	}
	
	/**
	 * Lists the choices again, as a source's choices follow the project.
	 */
	public void refresh()
	{
		Snippet snippet = parentBlock.getSnippet();
		// A dynamic source needs the snippet, so a block without one shows an empty list.
		List<DropdownData.Option> options = data.isDynamic() && snippet == null ? List.of() : data.getOptions(snippet);
		quiet = true;
		// Clearing and refilling the box fires action events, and quiet keeps them from reaching
		// the field.
		removeAllItems();
		options.forEach(this::addItem);
		select();
		quiet = false;
		fitWidth(options.stream().map(DropdownData.Option::text).toList());
	}
	
	private void select()
	{
		// When nothing matches, the box shows no selection, as with a stored ID that no current
		// choice has. When several choices match, the last one wins.
		setSelectedIndex(-1);
		for(int i = 0; i < getItemCount(); i++)
		{
			if(Objects.equals(getItemAt(i).value(), value))
			{
				setSelectedIndex(i);
			}
		}
	}
	
	@Override
	public boolean acceptsInputType(Class<? extends FieldInputTypes.FieldInputType> inputType)
	{
		return inputType == FieldInputTypes.CodeInput.class;
	}
	
	@Override
	public void setValue(AttributeType type, Class<? extends FieldInputTypes.FieldInputType> inputType, Object inputValue) throws InvalidValueException
	{
		// Only code and null inputs are shown. A code value must be a String.
		if(inputType == FieldInputTypes.CodeInput.class)
			value = (String) inputValue;
		else if(inputType == FieldInputTypes.NullInput.class)
			value = null;
		else
			throw new InvalidValueException();
		quiet = true;
		select();
		quiet = false;
	}
	
	@Override
	public AttributeType getAttributeType()
	{
		return HaxeAttributeTypes.DROPDOWN;
	}
	
	@Override
	public Class<? extends FieldInputTypes.FieldInputType> getInputType()
	{
		// Mirrors setValue, so a null value is reported as NullInput.
		return value == null ? FieldInputTypes.NullInput.class : FieldInputTypes.CodeInput.class;
	}
	
	@Override
	public Object getInputValue()
	{
		return value;
	}
}
