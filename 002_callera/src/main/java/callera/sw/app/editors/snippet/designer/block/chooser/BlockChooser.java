package callera.sw.app.editors.snippet.designer.block.chooser;

import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstReference;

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
	
	/**
	 * Offers the IDs by their labels in a menu below the invoker; chosen hears of the picked ID's
	 * reference.
	 */
	static void showReferenceMenu(JComponent invoker, Map<Integer, String> labels, Consumer<AstFieldValue> chosen)
	{
		JPopupMenu menu = new JPopupMenu();
		labels.forEach((id, label) ->
		{
			JMenuItem item = new JMenuItem(label);
			item.addActionListener(e -> chosen.accept(new AstReference(id)));
			menu.add(item);
		});
		if(labels.isEmpty())
		{
			JMenuItem none = new JMenuItem(LanguagePack.get().get("block.chooser.none"));
			none.setEnabled(false);
			menu.add(none);
		}
		menu.show(invoker, 0, invoker.getHeight());
	}
}
