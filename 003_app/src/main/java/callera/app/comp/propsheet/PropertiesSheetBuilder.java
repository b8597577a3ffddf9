package callera.app.comp.propsheet;

import callera.app.api.datatypes.DataEditorBuilder;
import callera.core.api.datatypes.DataType;

/**
 * Builds the fields of a property sheet.
 */
public class PropertiesSheetBuilder
{
	public static class FieldBuilder
	{
		/**
		 * Names the builder class that makes the editor of a field of the given type.
		 */
		public record BuilderProvider<B extends DataEditorBuilder>(DataType<?> type, Class<B> builderClass)
		{
		}
	}
}
