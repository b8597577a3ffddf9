package callera.sw.app.editors.snippet.designer.palette.tree;

import java.util.LinkedHashMap;
import java.util.Map;

import callera.sw.app.editors.snippet.designer.palette.Palette;
import callera.sw.app.editors.snippet.designer.palette.listproviders.CustomBlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.listproviders.ExtensionBlockListProvider;
import callera.sw.app.editors.snippet.designer.palette.listproviders.GameVarListProvider;
import callera.sw.app.editors.snippet.designer.palette.listproviders.VarListProvider;
import callera.sw.core.lib.game.Game;

/**
 * The block list providers of a game, by the source name palette files give them: the getters
 * and setters of the snippet's attributes ("attributes.get", "attributes.set") and of the game's
 * ("gameattributes.get", "gameattributes.set"), custom blocks ("customblocks") and extension
 * blocks ("extensions"). A provider is open while it is registered.
 */
public class BlockListRegister
{
	private final Game game;
	private final Map<String, BlockListProvider> providers = new LinkedHashMap<>();
	
	public BlockListRegister(Game game)
	{
		this.game = game;
	}
	
	public synchronized BlockListProvider getProvider(String source)
	{
		return providers.get(source);
	}
	
	private synchronized void register(String source, BlockListProvider provider)
	{
		if(providers.put(source, provider) instanceof BlockListProvider old)
		{
			old.close();
		}
		provider.open();
	}
	
	public void registerAttributeProviders()
	{
		register("attributes.get", new VarListProvider(game, Palette.VariableAccess.GET));
		register("attributes.set", new VarListProvider(game, Palette.VariableAccess.SET));
	}
	
	public void registerGameAttributeProviders()
	{
		register("gameattributes.get", new GameVarListProvider(game, Palette.VariableAccess.GET));
		register("gameattributes.set", new GameVarListProvider(game, Palette.VariableAccess.SET));
	}
	
	public void registerCustomExtensionProviders()
	{
		register("customblocks", new CustomBlockListProvider(game));
		register("extensions", new ExtensionBlockListProvider(game));
	}
	
	public synchronized void unregisterAllProviders()
	{
		for(BlockListProvider p : providers.values())
		{
			p.close();
		}
		providers.clear();
	}
}
