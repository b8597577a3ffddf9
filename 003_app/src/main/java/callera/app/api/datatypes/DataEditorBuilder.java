package callera.app.api.datatypes;

import java.lang.reflect.InvocationTargetException;
import java.util.function.Function;

import callera.app.comp.propsheet.PropertiesSheetBuilder;
import callera.core.api.datatypes.properties.DataTypeProperties;
import callera.core.api.datatypes.properties.PropertyKey;

/**
 * Gathers the properties of one field's editor. A new builder starts with its defaults. A
 * builder is nested in its editor class, which it makes with the constructor (DataTypeProperties,
 * EditorSheet); add() puts the field on the sheet being built.
 */
public abstract class DataEditorBuilder implements PropertyBuilder
{
	protected final DataTypeProperties props = new DataTypeProperties();
	private Function<DataEditorBuilder, PropertiesSheetBuilder> adder;

	protected DataEditorBuilder()
	{
		setDefaults();
	}

	protected abstract void setDefaults();

	@Override
	public <T> void putProp(PropertyKey<T> key, T value)
	{
		props.put(key, value);
	}

	/**
	 * Called by the field builder that handed this builder out.
	 */
	public void setAdder(Function<DataEditorBuilder, PropertiesSheetBuilder> adder)
	{
		this.adder = adder;
	}

	/**
	 * Puts the field with this editor on the sheet.
	 *
	 * @return the sheet's builder, for the next field
	 */
	public PropertiesSheetBuilder add()
	{
		return adder.apply(this);
	}

	/**
	 * Makes the editor this builder describes.
	 */
	public DataEditor<?> createEditor(EditorSheet sheet)
	{
		Class<?> editorClass = getClass().getDeclaringClass();
		try
		{
			return (DataEditor<?>) editorClass.getConstructor(DataTypeProperties.class, EditorSheet.class).newInstance(props, sheet);
		}
		catch (InvocationTargetException e)
		{
			throw new IllegalStateException("The editor " + editorClass + " failed to start", e.getCause());
		}
		catch (ReflectiveOperationException | NullPointerException e)
		{
			throw new IllegalStateException(getClass() + " is not the builder of an editor with a (DataTypeProperties, EditorSheet) constructor", e);
		}
	}
}
