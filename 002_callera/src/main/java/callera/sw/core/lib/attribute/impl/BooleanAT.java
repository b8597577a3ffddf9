/*
 * Stores booleans and edits them with a check box that reports every click to the sheet. Parsing,
 * the editor's starting state and the saved value all go through verifiedValue, so stored values
 * are always Boolean.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;

/**
 * True or false, edited with a check box.
 */
public class BooleanAT extends ValueAT
{
	public BooleanAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		return false;
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		if(value instanceof Boolean b)
			return b;
		// Any other input becomes false, including null, numbers and text other than "true". The
		// check ignores case and surrounding spaces, so " TRUE " gives true while "1" gives false.
		return value instanceof String s && s.trim().equalsIgnoreCase("true");
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		JCheckBox box = new JCheckBox();
		// The cast holds because verifiedValue returns a Boolean on every path.
		box.setSelected((Boolean) verifiedValue(sheet.getValue(v)));
		box.addActionListener(e -> sheet.valueChanged(v));
		addRow(sheet, label, v, box);
		return box;
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		// A check box can only hold true or false, so there is nothing to reject.
		return true;
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		return ((JCheckBox) component).isSelected();
	}
}
