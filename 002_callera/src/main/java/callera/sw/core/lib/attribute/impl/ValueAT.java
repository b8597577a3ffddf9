/*
 * Base for attribute types whose values fit in one string, with the type serving as its own value
 * handler, simple serializer, MBS serializer and editor. Subclasses supply verifiedValue, which
 * the default valueToString and createMbsObject pass each value through, and stringToValue. The
 * default editor is a text field that reports every edit to the sheet. It checks typed text with
 * isValidText and turns it back into a value with stringToValue.
 */
package callera.sw.core.lib.attribute.impl;

import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mbs.io.MbsWriter;

import callera.core.lib.IProject;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.attribute.api.AttributeEditor;
import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.attribute.api.AttributeValue;
import callera.core.lib.code.attribute.api.MbsSerializer;
import callera.core.lib.code.attribute.api.SimpleSerializer;
import callera.core.lib.code.design.field.FieldInputTypes.FieldInputType;
import callera.core.lib.code.snippet.Variable;

/**
 * A type whose values are written as one string and edited in a text field, unless a subclass
 * gives another editor.
 */
public abstract class ValueAT extends AttributeType implements AttributeValue, SimpleSerializer, MbsSerializer, AttributeEditor
{
	protected ValueAT(String tag, String haxeClass, List<? extends FieldInputType> inputs, boolean variableType)
	{
		super(tag, haxeClass, inputs, variableType);
	}
	
	@Override
	public AttributeValue value()
	{
		// Each accessor returns this, so one object fills every role and an override in a subclass
		// applies wherever that role is used.
		return this;
	}
	
	@Override
	public SimpleSerializer simpleSerializer()
	{
		return this;
	}
	
	@Override
	public MbsSerializer mbs()
	{
		return this;
	}
	
	@Override
	public AttributeEditor editor()
	{
		return this;
	}
	
	@Override
	public String valueToString(Object value, Map<String, Object> context)
	{
		// Coercing first means the saved text is always the string form of a valid value, e.g. "0"
		// for unreadable int input.
		return String.valueOf(verifiedValue(value));
	}
	
	@Override
	public Object createMbsObject(MbsWriter mbs, Object value, Map<String, Object> context)
	{
		return verifiedValue(value);
	}
	
	@Override
	public String getDefaultValueHx(IProject project, Object value)
	{
		// The Haxe default is the saved string form passed to toHaxeLiteral, so a subclass changes
		// the Haxe output by overriding either method; TextAT, for one, quotes it.
		return toHaxeLiteral(valueToString(value, Map.of()));
	}
	
	/**
	 * Whether text typed into the editor is a value of the type.
	 */
	protected boolean isValidText(String text)
	{
		// Accepting all text by default makes verifyEditorValue pass for every type that does not
		// override this.
		return true;
	}
	
	@Override
	public JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label)
	{
		// The field starts from the same string form that is used when saving.
		JTextField field = new JTextField(valueToString(sheet.getValue(v), Map.of()));
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			// All three document events report to the sheet, so inserts, removals and attribute
			// changes each mark the value as changed.
			public void insertUpdate(DocumentEvent e) { sheet.valueChanged(v); }
			public void removeUpdate(DocumentEvent e) { sheet.valueChanged(v); }
			public void changedUpdate(DocumentEvent e) { sheet.valueChanged(v); }
		});
		addRow(sheet, label, v, field);
		return field;
	}
	
	/**
	 * Puts the editor on the sheet's panel, with the label unless the sheet is compact.
	 */
	protected static void addRow(AttributeEditorSheet sheet, String label, Variable v, JComponent editor)
	{
		// Compact sheets also receive the variable's description along with the label; other
		// sheets get a plain label and editor row.
		if(sheet.isCompact())
			sheet.getPanel().addCompactComponent(label, v.getDescription(), editor, 0, 5, true, false);
		else
			sheet.getPanel().addGenericRow(label, editor);
	}
	
	@Override
	public boolean verifyEditorValue(Variable v, JComponent component)
	{
		// The cast holds only for the text field made above, so subclasses with other editors
		// override this and getEditorValue.
		return isValidText(((JTextField) component).getText());
	}
	
	@Override
	public Object getEditorValue(JComponent component)
	{
		// An empty context map is passed. IntAT would turn typed "abc" into 0, though
		// verifyEditorValue already rejects that text.
		return stringToValue(((JTextField) component).getText(), Map.of());
	}
}
