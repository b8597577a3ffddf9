/*
 * Edits a value by picking it from a collection of objects shown in a combo box. Builder.source
 * stores the collection as a property, and the constructor copies it into the combo's model once;
 * without a source the list starts empty. Each action event of the combo reports a change through
 * updated, and getValue reads the current selection back.
 */
package callera.app.comp.datatypes.collection;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;

/**
 * Chooses one object of a collection, each shown by its toString.
 */
public class CollectionObjectEditor extends DataEditor<Object>
{
	public static final String id = "CollectionObject";
	public static final DataType<Object> TYPE = new DataType<>() {};
	public static final PropertiesSheetBuilder.FieldBuilder.BuilderProvider<Builder> BUILDER = new PropertiesSheetBuilder.FieldBuilder.BuilderProvider<>(TYPE, Builder.class);

	private static final PropertyKey<Collection<?>> SOURCE = new PropertyKey<>("source");

	private final JComboBox<Object> combo = new JComboBox<>();

	public CollectionObjectEditor(DataTypeProperties props, EditorSheet sheet)
	{
		DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
		// The property is read twice, and both reads must give the same collection; addAll copies
		// its elements, so later changes to it are not shown.
		if (props.get(SOURCE) != null)
		{
			model.addAll(props.get(SOURCE));
		}
		combo.setModel(model);
		combo.addActionListener(e -> updated());
	}

	@Override
	public void set(Object value)
	{
		combo.setSelectedItem(value);
	}

	@Override
	public Object getValue()
	{
		return combo.getSelectedItem();
	}

	@Override
	public JComponent[] getComponents()
	{
		return new JComponent[] { combo };
	}

	public static class Builder extends DataEditorBuilder
	{
		@Override
		protected void setDefaults()
		{
			// Stores this editor's id under DataType.EDITOR as the default for every field built
			// with this builder.
			props.put(DataType.EDITOR, id);
		}

		/**
		 * The objects offered.
		 */
		public Builder source(Collection<?> objects)
		{
			// Stored under the same key the constructor reads, so it only takes effect for editors
			// built after this call.
			putProp(SOURCE, objects);
			return this;
		}
	}
}
