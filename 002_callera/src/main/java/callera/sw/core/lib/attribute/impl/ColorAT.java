/*
 * Stores colours as java.awt.Color and coerces numbers and hex text into them, falling back to
 * black. The same colour takes several forms: text from ColorUtil.encode for saving, a packed ARGB
 * int for MBS output, a hex literal with a 0x prefix for Haxe, and the background of a button.
 * Clicking the button opens a colour chooser and reports the change to the sheet.
 */
package callera.sw.core.lib.attribute.impl;

import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

import mbs.io.MbsWriter;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;
import callera.core.util.ColorUtil;

/**
 * Colours, kept as java.awt.Color and written as "0xAARRGGBB".
 */
public class ColorAT extends ValueAT
{
	public ColorAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public Object getInitializationValue()
	{
		return Color.BLACK;
	}
	
	@Override
	public Object verifiedValue(Object value)
	{
		if(value instanceof Color c)
			return c;
		// Numbers are taken as packed ARGB ints, so the alpha byte counts; 0x80FF0000 gives
		// half-transparent red.
		if(value instanceof Number n)
			return new Color(n.intValue(), true);
		if(value instanceof String s && s.trim().matches("(0x|#)?[0-9A-Fa-f]{1,8}"))
		{
			String hex = s.trim().replaceFirst("^(0x|#)", "");
			// Alpha is read only when more than six hex digits are given. "#FF0000" is opaque red,
			// while "00FF0000" has eight digits and gives red with alpha 0. Parsing as a long lets
			// eight-digit values above 0x7FFFFFFF parse before the cast to int.
			return new Color((int) Long.parseLong(hex, 16), hex.length() > 6);
		}
		return Color.BLACK;
	}
	
	@Override
	public String valueToString(Object value, Map<String, Object> context)
	{
		return ColorUtil.encode((Color) verifiedValue(value));
	}
	
	@Override
	public Object stringToValue(String s, Map<String, Object> context)
	{
		return verifiedValue(s);
	}
	
	@Override
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		// getRGB packs alpha, red, green and blue into one int, matching the number form
		// verifiedValue accepts back.
		return ((Color) verifiedValue(value)).getRGB();
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		return ColorUtil.encode24((Color) verifiedValue(value), "0x");
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		JButton button = new JButton(" ");
		button.setBackground((Color) verifiedValue(sheet.getValue(v)));
		button.addActionListener(e ->
		{
			// The chooser returns null when cancelled, and then neither the button nor the sheet
			// is touched.
			Color c = JColorChooser.showDialog(button, label, button.getBackground());
			if(c != null)
			{
				button.setBackground(c);
				sheet.valueChanged(v);
			}
		});
		addRow(sheet, label, v, button);
		return button;
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		return true;
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		// The chosen colour is kept only as the button's background, so that is what gets read
		// back.
		return component.getBackground();
	}
}
