/*
 * Lists the blocks of loaded, enabled extensions under one header per extension. The section
 * listens to each extension's block map, and engExtMapListener listens to the extension map
 * itself, attaching or detaching the section and rebuilding. open() attaches to the current
 * extensions, fills the list, then subscribes to extension changes. close() empties the section
 * before detaching.
 */
package callera.sw.app.editors.snippet.designer.palette.listproviders;

import java.util.ArrayList;

import callera.core.api.struct.NotifierMap;
import callera.core.ext.addon.Addon;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockDefNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.tree.HeaderNode;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteAddon;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.app.ext.SWExtensionInstance;
import callera.sw.core.lib.game.Game;

/**
 * Lists all extension-defined blocks
 */

public class ExtensionBlockListProvider implements BlockListProvider
{
	private final Game game;
	private final ExtensionBlockSection section;
	
	public ExtensionBlockListProvider(Game game)
	{
		this.game = game;
		this.section = new ExtensionBlockSection();
	}

	@Override
	public SectionNode getPaletteSection(ContextSet context)
	{
		return this.section;
	}
	
	/*
	 * Auto-generated palettes that list extension blocks
	 */
	class ExtensionBlockSection extends SectionNode implements NotifierMap.MapListener<Definition>
	{
		@Override
		public void mapChanged(NotifierMap.MapEvent<Definition> event)
		{
			refresh();
		}

		/**
		 * List all extension blocks
		 */
		public void refresh()
		{
			ArrayList<TreeNode> list = new ArrayList<>();
			// This extension point is used to skip extensions that provide their own palette
			// addon.
			Addon.AddonPoint<PaletteAddon> paletteAddonPoint = game.getCalleraBehaviorPalette().getExtensionPoint();
		
			//engine blocks are not sub-categorized
			for (SWExtensionInstance ext : game.getExtensionManager().getLoadedEnabledExtensions().values())
			{
				// Besides the engine's own extension, this also skips any extension registering a
				// PaletteAddon and any with a null or empty block map.
				if (ext.getEngineExtension() == game.getEngine() || ext.getAddons().getAddon(paletteAddonPoint) != null || ext.getBlocks() == null || ext.getBlocks().isEmpty())
				{
					continue;
				}
				// The header uses the engine extension's name.
				list.add(new HeaderNode(ext.getEngineExtension().getName()));
				for (Definition def : ext.getBlocks().values())
				{
					// Hidden definitions are dropped, but the header is already added, so an
					// extension whose blocks are all hidden still shows an empty header.
					if (!def.hidden)
					{
						list.add(new BlockDefNode(def));
					}
				}
			}
			replace(list);
		}
	}

	/*
	 * Add and remove listeners to the block maps to allow reactive behavior
	 */
	NotifierMap.MapListener<SWExtensionInstance> engExtMapListener = new NotifierMap.MapListener<>()
	{
		@Override
		public void mapChanged(NotifierMap.MapEvent<SWExtensionInstance> event)
		{
			switch (event.type)
			{
				case VALUE_ADDED ->
				{
					// A block map can be null, the same case refresh() guards against.
					if (event.value.getBlocks() != null)
					{
						event.value.getBlocks().addListener(section);
					}
				}
				case VALUE_REMOVED ->
				{
					if (event.value.getBlocks() != null)
					{
						event.value.getBlocks().removeListener(section);
					}
				}
				default ->
				{
				}
			}
			
			// The list is rebuilt for every event type, including ones that needed no listener
			// change.
			section.refresh();
		}
	};
	
	@Override
	public void open()
	{
		for (SWExtensionInstance ext : game.getExtensionManager().getLoadedEnabledExtensions().values())
		{
			if (ext.getBlocks() != null)
			{
				ext.getBlocks().addListener(section);
			}
		}
		this.section.refresh();
		// This is registered after the first refresh, so the initial fill does not depend on any
		// event.
		game.getExtensionManager().getLoadedEnabledExtensions().addListener(engExtMapListener);
	}

	@Override
	public void close()
	{
		this.section.clear();
		
		for (SWExtensionInstance ext : game.getExtensionManager().getLoadedEnabledExtensions().values())
		{
			if (ext.getBlocks() != null)
			{
				ext.getBlocks().removeListener(section);
			}
		}
		game.getExtensionManager().getLoadedEnabledExtensions().removeListener(engExtMapListener);
	}
}
