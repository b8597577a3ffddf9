/*
 * Provides one shared section that lists every snippet's custom blocks, with a header per snippet.
 * The section listens to each snippet's custom-block map and rebuilds on any change. A resource
 * listener attaches and detaches it as snippets are added or removed. open() wires everything and
 * fills the list; close() unwires it and empties the section.
 */
package callera.sw.app.editors.snippet.designer.palette.listproviders;

import java.util.ArrayList;

import callera.core.api.struct.NotifierMap;
import callera.core.lib.ResourceList;
import callera.core.lib.code.customblock.CustomBlock;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockDefNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.tree.HeaderNode;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.core.lib.game.Game;

public class CustomBlockListProvider implements BlockListProvider
{
	private final Game game;
	private final CustomBlockSection section;
	
	public CustomBlockListProvider(Game game)
	{
		this.game = game;
		this.section = new CustomBlockSection();
	}
	
	@Override
	public SectionNode getPaletteSection(ContextSet context)
	{
		// The context is ignored; every caller gets the same section.
		return this.section;
	}

	class CustomBlockSection extends SectionNode implements NotifierMap.MapListener<CustomBlock>
	{
		@Override
		public void mapChanged(NotifierMap.MapEvent<CustomBlock> event)
		{
			refresh();
		}
		
		/**
		 * The list is rebuilt from scratch each time. Snippet A with two blocks yields a header
		 * plus two block nodes, and a snippet with none yields nothing, not even a header.
		 */
		public void refresh()
		{
			ArrayList<TreeNode> list = new ArrayList<>();
			
			//Add blocks to list
			for (Snippet snip : game.getResources(Snippet.class))
			{
				if (snip.getCustomBlocks().isEmpty())
				{
					continue;
				}

				list.add(new HeaderNode(snip.getNiceName()));
				for (CustomBlock cb : snip.getCustomBlocks().values())
				{
					list.add(new BlockDefNode(cb.getSpec()));
				}
			}
			// The whole child list is swapped in one call rather than edited in place.
			replace(list);
		}
	}
	
	private final ResourceList.ResourceListener<Snippet> snippetListener = new ResourceList.ResourceListener<>()
	{
		@Override
		public void resourceListUpdated(ResourceList.ResourceEvent<Snippet> event)
		{
			switch (event.type())
			{
			case VALUE_ADDED:
				event.value().getCustomBlocks().addListener(section);
				// A snippet with no custom blocks adds nothing to the list, so its arrival needs
				// no rebuild.
				if (!event.value().getCustomBlocks().isEmpty())
				{
					section.refresh();
				}
				break;
			case VALUE_REMOVED:
				event.value().getCustomBlocks().removeListener(section);
				// Likewise, removing an empty snippet leaves the list unchanged.
				if (!event.value().getCustomBlocks().isEmpty())
				{
					section.refresh();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void open()
	{
		for (Snippet snippet : this.game.getResources(Snippet.class))
		{
			snippet.getCustomBlocks().addListener(this.section);
		}
		// Snippets added after this point are hooked through VALUE_ADDED instead of the loop
		// above.
		this.game.addResourceListener(Snippet.class, snippetListener);
		this.section.refresh();
	}

	@Override
	public void close()
	{
		for (Snippet snippet : this.game.getResources(Snippet.class))
		{
			snippet.getCustomBlocks().removeListener(this.section);
		}
		this.game.removeResourceListener(Snippet.class, snippetListener);
		this.section.clear();
	}
	
}
