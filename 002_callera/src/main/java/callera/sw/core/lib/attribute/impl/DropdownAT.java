/*
 * Stores a choice as its text and edits it with a combo box filled from the variable's
 * comma-separated dropdown data. Everything else, including parsing and the quoted Haxe literal,
 * comes from TextAT.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;

/**
 * One of fixed choices, kept as the chosen text. A variable lists its choices in its dropdown
 * data, comma separated.
 */
public class DropdownAT extends TextAT
{
	public DropdownAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		JComboBox<String> box = new JComboBox<>();
		// Choices are trimmed and blank ones are dropped, so "a, ,b" gives the two items a and b.
		for(String choice : v.getDropdownData().split(","))
			if(!choice.isBlank())
				box.addItem(choice.trim());
		// The box is not editable, so if the stored text is not among the choices it keeps the
		// first item, which was selected when it was added.
		box.setSelectedItem(verifiedValue(sheet.getValue(v)));
		box.addActionListener(e -> sheet.valueChanged(v));
		addRow(sheet, label, v, box);
		return box;
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		return true;
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		// An empty box has a null selection, which verifiedValue turns into empty text.
		return verifiedValue(((JComboBox<?>) component).getSelectedItem());
	}
}
