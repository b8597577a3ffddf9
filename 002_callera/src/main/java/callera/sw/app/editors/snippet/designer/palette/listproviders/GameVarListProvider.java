/*
 * Lists the game-level variable getter or setter blocks, chosen by access, grouped under one
 * header per attribute type. Types are sorted by display name and blocks by guiTemplate, both
 * ignoring case. A single section listens only to the matching game definition map and rebuilds on
 * any change. open() subscribes and fills the list; close() unsubscribes and empties it.
 */
package callera.sw.app.editors.snippet.designer.palette.listproviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import callera.core.api.struct.NotifierMap;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockDefNode;
import callera.sw.app.editors.snippet.designer.palette.tree.BlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;
import callera.sw.core.lib.game.Game;

public class GameVarListProvider implements BlockListProvider
{
	private final Game game;
	private final Palette.VariableAccess access;
	private final GameVarListSection section;
	
	public GameVarListProvider(Game game, Palette.VariableAccess access)
	{
		this.game = game;
		this.access = access;
		this.section = new GameVarListSection();
	}
	
	@Override
	public SectionNode getPaletteSection(ContextSet contextSet)
	{
		return this.section;
	}
	
	class GameVarListSection extends SectionNode implements NotifierMap.MapListener<Definition>
	{	
		public GameVarListSection()
		{	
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
			
			for (AttributeType type : game.getAttributeTypes().getVariableTypes())
			{
				ArrayList<Definition> list = new ArrayList<>();
				// Getters match on return type and setters on their first field's type. A setter
				// whose fields[0] is the number type is listed under number. Any access other than
				// GET takes the setter branch.
				if (access == Palette.VariableAccess.GET)
				{
					// Each attribute type rescans the whole definition map, so the cost is types
					// times definitions.
					for (Definition def : game.getDefinitions().getVariableGetGameBlocks().values())
					{
						if (def.returnType == type)
						{
							list.add(def);
						}
					}
				}
				else
				{
					for (Definition def : game.getDefinitions().getVariableSetGameBlocks().values())
					{
						if (def.fields[0] == type)
						{
							list.add(def);
						}
					}
				}
				blocks.put(type, list);
			}

			// HashMap key order is unspecified, so the keys are copied and sorted to give a stable
			// header order.
			List<AttributeType> types = new ArrayList<>(blocks.size());
			types.addAll(blocks.keySet());
			
			Collections.sort(types, (a, b) -> a.getDisplayName().compareToIgnoreCase(b.getDisplayName()));
			
			for (AttributeType type : types)
			{
				// Types with no matching blocks get no header.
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
	
	@Override
	public void open()
	{
		switch (this.access)
		{
		case GET:
			game.getDefinitions().getVariableGetGameBlocks().addListener(this.section);
			break;
		case SET:
			game.getDefinitions().getVariableSetGameBlocks().addListener(this.section);
			break;
		default:
			break;
		}
		// The section is filled even when access matched neither case and no listener was added.
		this.section.refresh();
	}
	
	@Override
	public void close()
	{
		switch (this.access)
		{
		case GET:
			game.getDefinitions().getVariableGetGameBlocks().removeListener(this.section);
			break;
		case SET:
			game.getDefinitions().getVariableSetGameBlocks().removeListener(this.section);
			break;
		default:
			break;
		}
		this.section.clear();
	}
	
}
