package callera.sw.app.editors.snippet.designer.block.chooser;

import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.core.lib.snippet.designer.ast.AstFieldValue;
import callera.sw.core.lib.snippet.designer.ast.AstReference;

/**
 * Picks a resource of one type of the game, by name.
 */
public class BlockResourceChooser implements BlockChooser
{
	private static final LanguagePack lang = LanguagePack.get();
	
	private final ResourceType type;
	
	public BlockResourceChooser(ResourceType type)
	{
		this.type = type;
	}
	
	@Override
	public void choose(Block block, JComponent invoker, Consumer<AstFieldValue> chosen)
	{
		List<Resource> resources = new java.util.ArrayList<>(block.getGame().getResources(type));
		resources.sort(Comparator.comparing(Resource::getName, String.CASE_INSENSITIVE_ORDER));
		JPopupMenu menu = new JPopupMenu();
		for(Resource r : resources)
		{
			JMenuItem item = new JMenuItem(r.getName());
			item.addActionListener(e -> chosen.accept(new AstReference(r.getID())));
			menu.add(item);
		}
		if(resources.isEmpty())
		{
			JMenuItem none = new JMenuItem(lang.get("block.chooser.none"));
			none.setEnabled(false);
			menu.add(none);
		}
		menu.show(invoker, 0, invoker.getHeight());
	}
	
	@Override
	public String getText(Block block, AstFieldValue value)
	{
		return value.getInputValue() instanceof Integer id && block.getGame().getResource(type, id) instanceof Resource r ? r.getName() : null;
	}
}
