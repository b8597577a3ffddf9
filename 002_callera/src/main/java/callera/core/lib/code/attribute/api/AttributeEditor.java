package callera.core.lib.code.attribute.api;

import javax.swing.JComponent;

import callera.core.lib.code.snippet.Variable;
import callera.core.lib.resource.Resource;

/**
 * Makes and reads the component a variable's value is edited with on an attribute sheet.
 */
public interface AttributeEditor
{
	default boolean shouldAddVariableField(Variable v, AttributeEditorSheet sheet)
	{
		return true;
	}
	
	JComponent createVariableField(Variable v, AttributeEditorSheet sheet, String label);
	
	boolean verifyEditorValue(Variable v, JComponent component);
	
	Object getEditorValue(JComponent component);
	
	/**
	 * Lets the editor drop a deleted resource it shows.
	 */
	default void onDeleteResource(Resource resource, Variable v, JComponent component, AttributeEditorSheet sheet)
	{
	}
	
	default void disposeEditor(JComponent component)
	{
	}
}
