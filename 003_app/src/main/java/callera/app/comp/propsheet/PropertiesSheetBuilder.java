package callera.app.comp.propsheet;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;

import callera.app.api.datatypes.DataEditor;
import callera.app.api.datatypes.DataEditorBuilder;
import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.datatypes.unknown.UnknownEditor;
import callera.core.api.datatypes.DataType;

/**
 * Builds the rows of a property sheet: headers, and fields each edited by the editor its
 * builder describes, in the order given. finish() ends the sheet.
 */
public class PropertiesSheetBuilder
{
	private final PropertiesSheetSupport support;

	PropertiesSheetBuilder(PropertiesSheetSupport support)
	{
		this.support = support;
	}

	public PropertiesSheetBuilder header(String title)
	{
		support.addHeader(title);
		return this;
	}

	/**
	 * @param id the key of the field's value in the sheet's map
	 */
	public FieldBuilder field(String id)
	{
		return new FieldBuilder(this, id);
	}

	public void finish()
	{
		support.finish();
	}

	public static class FieldBuilder
	{
		/**
		 * Names the builder class that makes the editor of a field of the given type.
		 */
		public record BuilderProvider<B extends DataEditorBuilder>(DataType<?> type, Class<B> builderClass)
		{
		}

		private final PropertiesSheetBuilder sheet;
		private final String id;
		private String label;
		private String hint;
		private boolean optional;

		FieldBuilder(PropertiesSheetBuilder sheet, String id)
		{
			this.sheet = sheet;
			this.id = id;
			this.label = id;
		}

		public FieldBuilder label(String label)
		{
			this.label = label;
			return this;
		}

		/**
		 * A line of help under the field; null or empty for none.
		 */
		public FieldBuilder hint(String hint)
		{
			this.hint = hint;
			return this;
		}

		/**
		 * The field may hold no value: a box beside it switches the value off (null) and on.
		 */
		public FieldBuilder optional()
		{
			optional = true;
			return this;
		}

		public <B extends DataEditorBuilder> B _editor(BuilderProvider<B> provider)
		{
			return _editor(provider.type(), provider.builderClass());
		}

		public <B extends DataEditorBuilder> B _editor(DataType<?> type, Class<B> builderClass)
		{
			B builder;
			try
			{
				builder = builderClass.getDeclaredConstructor().newInstance();
			}
			catch (InvocationTargetException e)
			{
				throw new IllegalStateException(builderClass + " failed to start", e.getCause());
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(builderClass + " needs a public constructor without arguments", e);
			}
			builder.setAdder(this::add);
			return builder;
		}

		/**
		 * The default editor of the type; a null or unknown type gets the unknown editor, which
		 * shows the value as text and edits nothing.
		 */
		public DataEditorBuilder _editor(DataType<?> type)
		{
			BuilderProvider<?> provider = BasicEditors.forType(type);
			if (provider != null)
			{
				return _editor(provider);
			}

			DataEditorBuilder unknown = new DataEditorBuilder()
			{
				@Override
				protected void setDefaults()
				{
				}

				@Override
				public DataEditor<?> createEditor(EditorSheet editorSheet)
				{
					UnknownEditor unknown = UnknownEditor.createEditor(props);
					return new DataEditor<Object>()
					{
						@Override
						public void set(Object value)
						{
							unknown.set(value == null ? "" : String.valueOf(value));
						}

						@Override
						public Object getValue()
						{
							return unknown.getValue();
						}

						@Override
						public JComponent[] getComponents()
						{
							return unknown.getComponents();
						}
					};
				}
			};
			unknown.setAdder(this::add);
			return unknown;
		}

		private PropertiesSheetBuilder add(DataEditorBuilder builder)
		{
			sheet.support.addField(id, label, hint, optional, builder);
			return sheet;
		}
	}
}
