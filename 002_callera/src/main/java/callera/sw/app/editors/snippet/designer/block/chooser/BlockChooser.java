package callera.sw.app.editors.snippet.designer.block.chooser;

import java.util.function.Consumer;

import javax.swing.JComponent;

import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Lets the user pick what a field of a block refers to (a resource, an object of the scene, a
 * colour), and names a picked value.
 */
public interface BlockChooser
{
	/**
	 * Offers the choices next to the invoker; chosen hears of the pick, and nothing happens when
	 * the user picks nothing.
	 */
	void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen);
	
	/**
	 * The text the field shows for the value, or null when it names nothing that exists.
	 */
	String getText(Block block, AstFieldValue value);
}
