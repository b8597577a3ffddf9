package callera.core.lib.code.attribute.api;

import callera.app.comp.dg.DialogPanel;
import callera.core.lib.code.snippet.Variable;

/**
 * A sheet of attribute editors, such as the attributes of a behavior attached to an actor.
 */
public interface AttributeEditorSheet
{
	/**
	 * What the sheet edits for, by name ("Project", "Snippet", "Scene", "ActorType"); null for an
	 * unknown name.
	 */
	Object getSheetProperty(String property);
	
	/**
	 * The value the variable's editor starts with.
	 */
	Object getValue(Variable v);
	
	/**
	 * Called by an editor when the user changed its value.
	 */
	void valueChanged(Variable v);
	
	boolean isCompact();
	
	/**
	 * The panel editors add their rows to.
	 */
	DialogPanel getPanel();
}
