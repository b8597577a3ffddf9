/*
 * Edits a path string in a text field, with a button that opens a file chooser. The Builder stores
 * its options in the editor properties under private keys, and the constructor reads them back. A
 * document listener checks every text change, whether typed, set or chosen, against the optional
 * validator. It colours the text and reports only valid changes through updated(). set and
 * getValue go straight through the field's text.
 */
package callera.app.comp.datatypes.filepath;

import java.awt.Color;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.app.comp.util.DocumentAdapter;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;
import callera.core.datatypes.Types;

/**
 * Edits a file or folder path as text, with a button that picks it in a file chooser. A path the
 * validator rejects stays in the field in red and is not taken.
 */
public class FilePathEditor extends DataEditor<String>
{
	public static final String id = "FilePath";
	public static final PropertiesSheetBuilder.FieldBuilder.BuilderProvider<Builder> BUILDER = new PropertiesSheetBuilder.FieldBuilder.BuilderProvider<>(Types._FilePath, Builder.class);

	private static final PropertyKey<Boolean> ONLY_DIRECTORIES = new PropertyKey<>("onlyDirectories");
	private static final PropertyKey<Boolean> START_FROM_SELECTED = new PropertyKey<>("startFromSelected");
	private static final PropertyKey<Predicate<File>> VALIDATOR = new PropertyKey<>("validate");

	private final JTextField field = new JTextField(20);
	private final JButton choose = new JButton("...");

	public FilePathEditor(DataTypeProperties props, EditorSheet sheet)
	{
		// Boolean.TRUE.equals reads a missing or null property as false, so both flags are off
		// unless the builder turned them on.
		boolean onlyDirectories = Boolean.TRUE.equals(props.get(ONLY_DIRECTORIES));
		boolean startFromSelected = Boolean.TRUE.equals(props.get(START_FROM_SELECTED));
		Predicate<File> validator = props.get(VALIDATOR);

		// The starting foreground is kept here so that text which becomes valid again goes back
		// from red to this colour.
		Color fg = field.getForeground();
		field.getDocument().addDocumentListener(new DocumentAdapter(false)
		{
			@Override
			protected void update()
			{
				// Empty text is valid without asking the validator, so clearing the field is
				// reported. With no validator, any text is valid.
				boolean valid = validator == null || field.getText().isEmpty() || validator.test(new File(field.getText()));
				field.setForeground(valid ? fg : Color.RED);
				// Rejected text still stays in the field, and getValue returns it. Only change
				// listeners are kept from hearing about it.
				if (valid)
				{
					updated();
				}
			}
		});

		choose.addActionListener(e ->
		{
			JFileChooser chooser = new JFileChooser();
			if (onlyDirectories)
			{
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			}
			if (startFromSelected && !field.getText().isEmpty())
			{
				File current = new File(field.getText());
				// For a path that is not a folder, the chooser opens in its parent. For example,
				// "/a/b.txt" opens at "/a" with b.txt selected.
				chooser.setCurrentDirectory(current.isDirectory() ? current : current.getParentFile());
				chooser.setSelectedFile(current);
			}
			if (chooser.showOpenDialog(sheet != null ? sheet.getSheetComponent() : null) == JFileChooser.APPROVE_OPTION)
			{
				// setText fires the document listener, so a chosen path is validated and reported
				// the same way as typed text.
				field.setText(chooser.getSelectedFile().getAbsolutePath());
			}
		});
	}

	@Override
	public void set(String value)
	{
		// A null value shows as an empty field, so getValue afterwards returns "" rather than
		// null.
		field.setText(value == null ? "" : value);
	}

	@Override
	public String getValue()
	{
		return field.getText();
	}

	@Override
	public JComponent[] getComponents()
	{
		return new JComponent[] { field, choose };
	}

	public static class Builder extends DataEditorBuilder
	{
		@Override
		protected void setDefaults()
		{
			// Putting this editor's id under DataType.EDITOR is what ties fields made by this
			// builder to FilePathEditor.
			props.put(DataType.EDITOR, id);
		}

		public Builder onlyDirectories()
		{
			putProp(ONLY_DIRECTORIES, true);
			return this;
		}

		/**
		 * The chooser opens at the path in the field.
		 */
		public Builder startFromSelected()
		{
			putProp(START_FROM_SELECTED, true);
			return this;
		}

		public Builder validate(Predicate<File> validator)
		{
			putProp(VALIDATOR, validator);
			return this;
		}
	}
}
