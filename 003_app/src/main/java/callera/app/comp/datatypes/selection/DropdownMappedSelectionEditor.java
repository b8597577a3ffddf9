package callera.app.comp.datatypes.selection;

import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.propsheet.PropertiesSheetBuilder.FieldBuilder.BuilderProvider;
import callera.core.api.data.MappedSelectionList;
import callera.core.api.datatypes.DataType;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;
import callera.core.datatypes.SelectionType;

/**
 * Chooses a value from labelled choices in a drop-down; the drop-down shows the labels, the
 * value is the object the chosen label stands for.
 */
public class DropdownMappedSelectionEditor<T> extends DataEditor<T>
{
	public static final String id = "DropdownMappedSelection";

	@SuppressWarnings("rawtypes")
	private static final PropertyKey<MappedSelectionList> OPTIONS = new PropertyKey<>("options");

	private final JComboBox<MappedSelectionList.Entry<T>> combo = new JComboBox<>();
	private final MappedSelectionList<T> options;

	@SuppressWarnings("unchecked")
	public DropdownMappedSelectionEditor(DataTypeProperties props, EditorSheet sheet)
	{
		options = props.get(OPTIONS) != null ? props.get(OPTIONS) : new MappedSelectionList<>();
		for (MappedSelectionList.Entry<T> entry : options.list)
		{
			combo.addItem(entry);
		}
		combo.addActionListener(e -> updated());
	}

	/**
	 * The builder provider for choices of the type's values.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> BuilderProvider<Builder<T>> getBuilder(SelectionType<T> type)
	{
		return new BuilderProvider<>(type, (Class<Builder<T>>) (Class) Builder.class);
	}

	/**
	 * Selects the first choice standing for the value; a value no choice stands for selects none.
	 */
	@Override
	public void set(T value)
	{
		for (MappedSelectionList.Entry<T> entry : options.list)
		{
			if (Objects.equals(entry.object, value))
			{
				combo.setSelectedItem(entry);
				return;
			}
		}
		combo.setSelectedItem(null);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getValue()
	{
		Object selected = combo.getSelectedItem();
		return selected == null ? null : ((MappedSelectionList.Entry<T>) selected).object;
	}

	@Override
	public JComponent[] getComponents()
	{
		return new JComponent[] { combo };
	}

	public static class Builder<T> extends DataEditorBuilder
	{
		private MappedSelectionList<T> options;

		@Override
		protected void setDefaults()
		{
			props.put(DataType.EDITOR, id);
			options = new MappedSelectionList<>();
			props.put(OPTIONS, options);
		}

		public Builder<T> option(String label, T value)
		{
			options.add(label, value);
			return this;
		}

		/**
		 * The choices are the list's entries, after those given so far.
		 */
		public Builder<T> source(MappedSelectionList<T> list)
		{
			list.list.forEach(entry -> options.add(entry.label, entry.object));
			return this;
		}
	}
}
