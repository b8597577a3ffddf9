package callera.sw.app.editors.snippet.designer.block.chooser;

import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.JComponent;

import callera.core.lib.IProject;
import callera.sw.app.editors.behavior.action.GenericObjectAction;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstReference;

/**
 * Picks an element of the project with the picker action a type gives (as the attribute sheets
 * do): performing the action lets the user choose, and the action then holds the chosen
 * element's ID under ELEMENT_ID.
 */
public abstract class BlockGenericChooser implements BlockChooser
{
	/**
	 * The key of the chosen element's ID among the picker action's values.
	 */
	public static final String ELEMENT_ID = "elementID";
	
	public abstract GenericObjectAction getPicker(IProject project);
	
	/**
	 * The element with the ID, or null.
	 */
	public abstract Object getElement(IProject project, int elementID);
	
	@Override
	public void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen)
	{
		GenericObjectAction picker = getPicker(block.getGame());
		picker.actionPerformed(new ActionEvent(invoker, ActionEvent.ACTION_PERFORMED, ELEMENT_ID));
		if(picker.getValue(ELEMENT_ID) instanceof Integer id)
		{
			chosen.accept(new AstReference(id));
		}
	}
	
	@Override
	public String getText(Block block, AstFieldValue value)
	{
		Object element = value.getInputValue() instanceof Integer id ? getElement(block.getGame(), id) : null;
		return element == null ? null : element.toString();
	}
}
