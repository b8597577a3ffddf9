/*
 * Supplies a separate section per behavior, listing that snippet's own variable getter or setter
 * blocks, grouped and sorted like the game-level list. Sections are created on first request,
 * keyed by the first behavior context's ID, and cached in a map guarded by synchronizing on it.
 * Key -1 means no behavior and holds only a label. Each section subscribes to its snippet's map
 * when created. snippetListener drops and unhooks a section when its snippet is removed, and
 * close() unhooks and empties them all.
 */
package callera.sw.app.editors.snippet.designer.palette.listproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import callera.core.api.struct.NotifierMap;
import callera.core.lib.ResourceList;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.Snippet;
import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockDefNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.tree.LabelNode;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.core.lib.game.Game;

public class VarListProvider implements BlockListProvider
{
	private static final Logger log = Logger.getLogger(VarListProvider.class);

	private final Game game;
	private final Palette.VariableAccess access;
	/**
	 * Maps behavior ID to its section; -1 stands for no behavior context. Every access holds the
	 * map's own lock.
	 */
	private final HashMap<Integer, VarListSection> sections;
	
	public VarListProvider(Game game, Palette.VariableAccess access)
	{
		this.game = game;
		this.access = access;
		sections = new HashMap<>();
	}

	@Override
	public SectionNode getPaletteSection(ContextSet contextSet)
	{
		// The lock makes the check and insert atomic, so concurrent callers asking for the same ID
		// share one section.
		synchronized (sections)
		{
			//Use the first behavior context in the set, or -1 if there is none.
			int modelID = -1;
			for (Context c : contextSet)
			{
				if (c.isBehavior())
				{
					modelID = c.getBehaviorID();
					break;
				}
			}

			// For a context set whose first behavior has ID 7, section 7 is built once, and later
			// calls for 7 return that same instance.
			if (!sections.containsKey(modelID))
			{
				sections.put(modelID, new VarListSection(modelID));
			}
			
			return sections.get(modelID);
		}
	}
	
	class VarListSection extends SectionNode implements NotifierMap.MapListener<Definition>
	{
		private final int modelID;
		
		public VarListSection(int modelID)
		{
			this.modelID = modelID;
			// The -1 section only shows a label: it subscribes to nothing and is never rebuilt.
			if (this.modelID == -1)
			{
				this.addItem(0, new LabelNode("Create an event to access the attributes."));
			}
			else
			{
				// The subscription happens during construction, so the section is live before
				// getPaletteSection returns it, even before open() is called.
				Snippet forSnippet = game.getResource(Snippet.class, modelID);
				switch (access)
				{
				case GET:
					forSnippet.getVariableGetBlocks().addListener(this);
					break;
				case SET:
					forSnippet.getVariableSetBlocks().addListener(this);
					break;
				default:
					break;
				}
				this.refresh();
			}
		}

		@Override
		public void mapChanged(NotifierMap.MapEvent<Definition> event)
		{
			refresh();
		}

		public void refresh()
		{
			ArrayList<TreeNode> newNodeList = new ArrayList<>();
			
			HashMap<AttributeType, ArrayList<Definition>> blocks =
				new HashMap<AttributeType, ArrayList<Definition>>();
			
			// The snippet is looked up again by ID on every rebuild rather than kept in a field.
			Snippet forSnippet = game.getResource(Snippet.class, this.modelID);
			
			for (AttributeType type : game.getAttributeTypes().getVariableTypes())
			{
				ArrayList<Definition> list = new ArrayList<>();

				switch (access)
				{
				case GET:
					// Getters match on return type and setters on fields[0], as in the game-level
					// provider.
					for (Definition def : forSnippet.getVariableGetBlocks().values())
					{
						if (def.returnType == type)
						{
							list.add(def);
						}
					}
					break;
				case SET:
					for (Definition def : forSnippet.getVariableSetBlocks().values())
					{
						if (def.fields[0] == type)
						{
							list.add(def);
						}
					}
					break;
				default:
					break;
				}
				
				blocks.put(type, list);
			}
			
			List<AttributeType> types = new ArrayList<>(blocks.size());
			types.addAll(blocks.keySet());
			// Sorting the keys gives a stable header order despite the HashMap.
			Collections.sort(types, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
			
			for(AttributeType type : types)
			{
				if (!blocks.get(type).isEmpty())
				{
					Collections.sort(blocks.get(type), (a, b) -> a.guiTemplate.compareToIgnoreCase(b.guiTemplate));
					
					newNodeList.add(Palette.getBlockHeaderForType(type, access));
					
					for (Definition d : blocks.get(type))
					{
						newNodeList.add(new BlockDefNode(d));
					}
				}
			}
			
			replace(newNodeList);
		}
	}
	
	private final ResourceList.ResourceListener<Snippet> snippetListener = new ResourceList.ResourceListener<>()
	{
		@Override
		public void resourceListUpdated(ResourceList.ResourceEvent<Snippet> event)
		{
			// Only removals matter here; sections for new snippets are created on demand in
			// getPaletteSection.
			if (event.type() == ResourceList.EventType.VALUE_REMOVED)
			{
				VarListSection correspondingSection;
				// Only the map removal is locked; unhooking and clearing happen outside the lock.
				synchronized (sections)
				{
					// The ID is boxed to match the Integer keys. The result is null when no
					// section was ever requested for this snippet.
					correspondingSection = sections.remove(Integer.valueOf(event.value().getID()));
				}
				if (correspondingSection != null)
				{
					switch (access)
					{
					case GET:
						event.value().getVariableGetBlocks().removeListener(correspondingSection);
						break;
					case SET:
						event.value().getVariableSetBlocks().removeListener(correspondingSection);
						break;
					default:
						break;
					}
					correspondingSection.clear();
				}
			}
		}
	};
	
	@Override
	public void open()
	{
		// open() only watches for removals; sections subscribe themselves when they are created.
		game.addResourceListener(Snippet.class, snippetListener);
	}

	@Override
	public void close()
	{
		// The resource listener is removed first, so no removal event arrives while the sections
		// are being torn down.
		game.removeResourceListener(Snippet.class, snippetListener);
		synchronized (sections)
		{
		for (VarListSection section : sections.values())
		{
			Snippet forSnippet = game.getResource(Snippet.class, section.modelID);
			// The -1 section never subscribed, so it is only cleared.
			if (section.modelID == -1)
			{
				section.clear();
				continue;
			}

			switch (access)
			{
			case GET:
				forSnippet.getVariableGetBlocks().removeListener(section);
				break;
			case SET:
				forSnippet.getVariableSetBlocks().removeListener(section);
				break;
			default:
				break;
			}
			section.clear();
		}
		// With the map empty, later requests build fresh, newly subscribed sections.
		sections.clear();
		}
	}
	
}
