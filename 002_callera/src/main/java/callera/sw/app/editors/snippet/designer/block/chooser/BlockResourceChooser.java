/*
 * Offers every resource of one type of the block's game in a menu sorted by name, ignoring case.
 * It names a stored resource ID by that resource's name.
 */
package callera.sw.app.editors.snippet.designer.block.chooser;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;

/**
 * Picks a resource of one type of the game, by name.
 */
public class BlockResourceChooser implements BlockChooser
{
	/**
	 * The one resource type that both the menu and the naming look in.
	 */
	private final ResourceType type;
	
	public BlockResourceChooser(ResourceType type)
	{
		this.type = type;
	}
	
	@Override
	public void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen)
	{
		// A LinkedHashMap keeps the sorted order when showReferenceMenu adds the items.
		Map<Integer, String> resources = new LinkedHashMap<>();
		block.getGame().getResources(type).stream()
			.sorted(Comparator.comparing(Resource::getName, String.CASE_INSENSITIVE_ORDER))
			.forEach(r -> resources.put(r.getID(), r.getName()));
		BlockChooser.showReferenceMenu(invoker, resources, chosen);
	}
	
	@Override
	public String getText(Block block, AstFieldValue value)
	{
		// Null when the value isn't an Integer ID, or when the game has no resource of this type
		// with that ID.
		return value.getInputValue() instanceof Integer id && block.getGame().getResource(type, id) instanceof Resource r ? r.getName() : null;
	}
}
