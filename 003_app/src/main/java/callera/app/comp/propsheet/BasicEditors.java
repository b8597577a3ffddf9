/*
 * Finds the default editor for each built-in data type and defines the editors for truth values,
 * integers, decimals and colours. Each editor wraps one Swing component. It pushes a value into
 * the component through set, reads it back through getValue, and calls updated() when the
 * component reports a change, so the sheet hears of the edit. Each editor has a nested Builder
 * whose defaults store the editor's name under DataType.EDITOR. A BUILDER constant pairs that
 * builder class with its data type, and forType returns these constants.
 */
package callera.app.comp.propsheet;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.datatypes.filepath.FilePathEditor;
import callera.app.comp.datatypes.string.SingleLineStringEditor;
import callera.app.comp.propsheet.PropertiesSheetBuilder.FieldBuilder.BuilderProvider;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.datatypes.Types;

/**
 * The editor each built-in data type gets by default, and the plain editors of truth values,
 * numbers and colours.
 */
public final class BasicEditors
{
	private BasicEditors() {}

	/**
	 * @return the default editor's provider of the type, or null for none
	 */
	public static BuilderProvider<?> forType(DataType<?> type)
	{
		// Types are compared by identity, so only the shared type constants in Types are
		// recognised; any other type, and null, falls through to the final return.
		if (type == Types._String)
			return SingleLineStringEditor.BUILDER;
		if (type == Types._FilePath)
			return FilePathEditor.BUILDER;
		if (type == Types._Bool)
			return BoolEditor.BUILDER;
		if (type == Types._Int)
			return IntEditor.BUILDER;
		if (type == Types._Float)
			return FloatEditor.BUILDER;
		if (type == Types._Color)
			return ColorEditor.BUILDER;
		// Null makes PropertiesSheetBuilder's _editor(type) fall back to its editor for unknown
		// types.
		return null;
	}

	public static class BoolEditor extends DataEditor<Boolean>
	{
		public static final BuilderProvider<Builder> BUILDER = new BuilderProvider<>(Types._Bool, Builder.class);

		private final JCheckBox box = new JCheckBox();

		public BoolEditor(DataTypeProperties props, EditorSheet sheet)
		{
			box.setOpaque(false);
			// An action event comes from user clicks, not from setSelected, so set() never reports
			// an edit through updated().
			box.addActionListener(e -> updated());
		}

		@Override
		public void set(Boolean value)
		{
			// Null and FALSE both clear the box, so after set(null) getValue returns false rather
			// than null.
			box.setSelected(Boolean.TRUE.equals(value));
		}

		@Override
		public Boolean getValue()
		{
			return box.isSelected();
		}

		@Override
		public JComponent[] getComponents()
		{
			return new JComponent[] { box };
		}

		public static class Builder extends DataEditorBuilder
		{
			@Override
			protected void setDefaults()
			{
				// The editor's name under DataType.EDITOR is the builder's only default property.
				props.put(DataType.EDITOR, "Bool");
			}
		}
	}

	/**
	 * Edits a number in a spinner. Any number is shown; the value is an Integer or a Double as the
	 * subclass says.
	 */
	private abstract static class NumberEditor extends DataEditor<Number>
	{
		protected final JSpinner spinner;

		NumberEditor(SpinnerNumberModel model)
		{
			spinner = new JSpinner(model);
			// SpinnerNumberModel fires only when its value really changes, but that includes
			// changes made by set(), so a set() that shows a new number also reaches updated().
			spinner.addChangeListener(e -> updated());
		}

		@Override
		public JComponent[] getComponents()
		{
			return new JComponent[] { spinner };
		}
	}

	public static class IntEditor extends NumberEditor
	{
		public static final BuilderProvider<Builder> BUILDER = new BuilderProvider<>(Types._Int, Builder.class);

		public IntEditor(DataTypeProperties props, EditorSheet sheet)
		{
			// Starts at 0 with step 1 across the whole int range.
			super(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
		}

		@Override
		public void set(Number value)
		{
			// Null shows as 0; other Numbers are truncated by intValue, so 2.7 becomes 2.
			spinner.setValue(value == null ? 0 : value.intValue());
		}

		@Override
		public Number getValue()
		{
			// The value is always returned as an Integer, whatever Number the model holds.
			return ((Number) spinner.getValue()).intValue();
		}

		public static class Builder extends DataEditorBuilder
		{
			@Override
			protected void setDefaults()
			{
				props.put(DataType.EDITOR, "Int");
			}
		}
	}

	public static class FloatEditor extends NumberEditor
	{
		public static final BuilderProvider<Builder> BUILDER = new BuilderProvider<>(Types._Float, Builder.class);

		public FloatEditor(DataTypeProperties props, EditorSheet sheet)
		{
			// -Double.MAX_VALUE is the lowest finite double; Double.MIN_VALUE is the smallest
			// positive one and would rule out negatives. Steps are 0.1.
			super(new SpinnerNumberModel(0.0, -Double.MAX_VALUE, Double.MAX_VALUE, 0.1));
		}

		@Override
		public void set(Number value)
		{
			// Null shows as 0.0, and an Integer 3 becomes 3.0, so the model only ever holds
			// Doubles.
			spinner.setValue(value == null ? 0.0 : value.doubleValue());
		}

		@Override
		public Number getValue()
		{
			return ((Number) spinner.getValue()).doubleValue();
		}

		public static class Builder extends DataEditorBuilder
		{
			@Override
			protected void setDefaults()
			{
				props.put(DataType.EDITOR, "Float");
			}
		}
	}

	/**
	 * A button in the colour, opening the colour chooser.
	 */
	public static class ColorEditor extends DataEditor<Color>
	{
		public static final BuilderProvider<Builder> BUILDER = new BuilderProvider<>(Types._Color, Builder.class);

		/**
		 * Labelled with a single space, the button shows only its background colour.
		 */
		private final JButton button = new JButton(" ");
		/**
		 * White until set() is called, and also the value that null becomes.
		 */
		private Color color = Color.WHITE;

		public ColorEditor(DataTypeProperties props, EditorSheet sheet)
		{
			button.addActionListener(e ->
			{
				// The chooser opens on the current colour; cancelling returns null, which leaves
				// the colour unchanged and reports nothing.
				Color chosen = JColorChooser.showDialog(button, null, color);
				if (chosen != null)
				{
					set(chosen);
					// set() alone reports nothing, so the edit is reported here, after the colour
					// and the button have both changed.
					updated();
				}
			});
		}

		@Override
		public void set(Color value)
		{
			color = value == null ? Color.WHITE : value;
			button.setBackground(color);
		}

		@Override
		public Color getValue()
		{
			// Returns the stored colour, never the button's background, and never null.
			return color;
		}

		@Override
		public JComponent[] getComponents()
		{
			return new JComponent[] { button };
		}

		public static class Builder extends DataEditorBuilder
		{
			@Override
			protected void setDefaults()
			{
				props.put(DataType.EDITOR, "Color");
			}
		}
	}
}
