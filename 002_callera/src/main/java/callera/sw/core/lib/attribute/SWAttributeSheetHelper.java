package callera.sw.core.lib.attribute;

import callera.core.lib.code.attribute.api.AttributeEditorSheet;
import callera.core.lib.code.snippet.Snippet;

/**
 * Reads what an attribute sheet edits.
 */
public final class SWAttributeSheetHelper
{
	private SWAttributeSheetHelper() {}
	
	/**
	 * The snippet whose attributes the sheet edits.
	 */
	public static Snippet getSnippet(AttributeEditorSheet sheet)
	{
		return (Snippet) sheet.getSheetProperty("Snippet");
	}
}
