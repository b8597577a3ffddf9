/*
 * Builds a game's sidebar as a macwidgets source list with four kinds of entries: a resources
 * category of fixed items, a snippets category whose three items each hold one child per snippet
 * folder, an optional packs category, and a category of addon pages. Selecting an item reaches
 * selectItem, which calls the matching GameCenter switch method. Right-clicking a folder or pack
 * item offers that resource's actions. init must run before the constructor uses sourceList, and
 * the item maps that refreshFolders and refreshResourcePacks fill are read by refreshCounts,
 * selectItem and the context menu.
 */
package callera.sw.app.center;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListClickListener;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

import callera.app.center.BoundResourceAction;
import callera.app.center.ResourceActionProvider;
import callera.app.center.SingleResourceListing;
import callera.app.comp.UI;
import callera.app.ext.PageAddon;
import callera.app.lnf.Theme;
import callera.app.main.AppCapabilities;
import callera.core.SWC;
import callera.core.ext.addon.Addon;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.snippet.SWSnippetType;

public final class GameLibrary extends JPanel implements SourceListSelectionListener, SourceListClickListener
{
	private static final Logger log = Logger.getLogger(GameLibrary.class);
	
	private static final LanguagePack lang = LanguagePack.get();
	
	private static final int ICON_SIZE = 16;
    private static final int LIBRARY_WIDTH = 210;

	/**
	 * Each PageAddon contributed at the "dashboard.sidebar" point becomes one item in the addons
	 * category, and any change at this point rebuilds that category.
	 */
	public static final Addon.AddonPoint<PageAddon> DASHBOARD_SIDEBAR_PAGE_ADDONS =
		    new Addon.AddonPoint<>("dashboard.sidebar", PageAddon.class);
	
	//////////////////////////////////

	private SourceListModel model;
	private SourceList sourceList;
	
	private SourceListItem actorItem;
	private SourceListItem backgroundItem;
	private SourceListItem fontItem;
	private SourceListItem sceneItem;
	private SourceListItem soundItem;
	private SourceListItem tilesetItem;
	
	private SourceListItem asnippetItem;
	private SourceListItem ssnippetItem;
	private SourceListItem csnippetItem;
	
	/**
	 * ext holds the addon page items, packs holds the pack items and stays null until packs are
	 * first listed, and logic holds the snippet items.
	 */
	private SourceListCategory ext;
	private SourceListCategory packs;
	private SourceListCategory logic;
	
	/**
	 * Maps each addon item to the page that selectItem opens; refreshSidebarAddons also uses its
	 * keys to find the items to remove.
	 */
	private HashMap<SourceListItem, PageAddon> addonMap;
	/**
	 * Pack item to pack ID and back; the reverse map lets refreshCounts and
	 * getSourceListItemForPack find a pack's item.
	 */
	private HashMap<SourceListItem, Integer> packMap;
	private HashMap<Integer, SourceListItem> reversePackMap;	
	/**
	 * Every folder child item maps to its folder ID. The reverse list for an ID holds that
	 * folder's actor, scene and code items in that order, and refreshCounts picks from it by index
	 * 0, 1 and 2.
	 */
	private HashMap<SourceListItem, Integer> folderMap;
	private HashMap<Integer, ArrayList<SourceListItem>> reverseFolderMap;
	
	//////////////////////////////////
	
	private final Game game;
	private final GameCenter gameCenter;

	//////////////////////////////////
	
	public GameLibrary(GameCenter gameCenter, Game game)
	{
		this.gameCenter = gameCenter;
		this.game = game;
		
		// init creates sourceList, so it must run before that component is added below.
		init();

		setLayout(new BorderLayout());
	    add(sourceList.getComponent(), BorderLayout.CENTER);
	    
	    setOpaque(false);
	    // Draws a one-pixel line on the right edge only, separating the sidebar from the page
	    // beside it.
	    setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Theme.BORDER_COLOR));
	    setPreferredSize(new Dimension(LIBRARY_WIDTH,1));
	    
	    // Scenes is the starting page: the item is highlighted, and selectItem is called directly
	    // so GameCenter switches to scenes.
	    sourceList.setSelectedItem(sceneItem);
	    selectItem(sceneItem);
	    refreshCounts();
	    
	    SourceListContextMenuProvider menuProvider = new SourceListContextMenuProvider()
	    {
			@Override
			public JPopupMenu createContextMenu()
			{
				return null;
			}

			@Override
			public JPopupMenu createContextMenu(SourceListItem item)
			{
				// Only folder and pack items resolve to a resource, so categories, fixed items and
				// addon items get no menu.
				Resource r = asResource(item);
				if(r != null)
				{
					SingleResourceListing resourceListing = new SingleResourceListing(r);
					JPopupMenu m = new JPopupMenu();
					// Adds one entry per action that the game's ResourceActionProvider installs
					// for a listing holding just this resource.
					for(BoundResourceAction ra : game.module(ResourceActionProvider.class).installActions(resourceListing))
					{
						// Updates the action's state for this resource before it is shown, so each
						// entry opens enabled or disabled to match it.
						ra.updateBoundActionState();
						m.add(new JMenuItem(ra.boundAction()));
					}
					return m;
				}

				return null;
			}

			@Override
			public JPopupMenu createContextMenu(SourceListCategory category)
			{
				return null;
			}
	    };
        sourceList.setSourceListContextMenuProvider(menuProvider);
	}

    public Game getGame()
    {
    	return game;
    }
    
    public GameCenter getGameCenter()
    {
    	return gameCenter;
    }
    
	/**
	 * Folder IDs are checked before pack IDs. An unmapped item, or an ID the game no longer
	 * resolves to a resource of that class, gives null.
	 */
	private Resource asResource(SourceListItem item)
	{
		if(folderMap.get(item) instanceof Integer folderId
				&& game.getResource(Folder.class, folderId) instanceof Folder folder)
		{
			return folder;
		}
		else if(packMap.get(item) instanceof Integer packId
				&& game.getResource(Pack.class, packId) instanceof Pack pack)
		{
			return pack;
		}
		
		return null;
	}
	
    public void init()
    {    	
    	// Order matters below: the maps must exist before refreshFolders and refreshResourcePacks
    	// fill them, and refreshSidebarAddons needs ext and addonMap first.
    	model = new SourceListModel();
    	
    	// English titles are upper-cased with Locale.ENGLISH so the result does not depend on the
    	// default locale, while other languages keep their own case.
    	SourceListCategory library = new SourceListCategory(lang.usingEnglish()? lang.get("library.resources").toUpperCase(Locale.ENGLISH) : lang.get("library.resources"));
    	model.addCategory(library);
    	
    	model.addItemToCategory(actorItem = UI.createItem("actor", lang.get("library.actortypes")), library);
    	model.addItemToCategory(backgroundItem = UI.createItem("background", lang.get("library.backgrounds")), library);
    	model.addItemToCategory(fontItem = UI.createItem("font", lang.get("library.fonts")), library);
    	model.addItemToCategory(sceneItem = UI.createItem("scene", lang.get("library.scenes")), library);
    	model.addItemToCategory(soundItem = UI.createItem("sound", lang.get("library.sounds")), library);
    	model.addItemToCategory(tilesetItem = UI.createItem("tileset", lang.get("library.tilesets")), library);
    	
    	    	
    	logic = new SourceListCategory(lang.usingEnglish()? lang.get("library.snippets").toUpperCase(Locale.ENGLISH) : lang.get("library.snippets"));
    	model.addCategory(logic);   
    	
    	// refreshFolders, called a few lines below, replaces these three items with new ones.
    	model.addItemToCategory(asnippetItem = UI.createItem("actor", lang.get("library.asnippets")), logic);
    	model.addItemToCategory(ssnippetItem = UI.createItem("scene", lang.get("library.ssnippets")), logic);
    	model.addItemToCategory(csnippetItem = UI.createItem("code", lang.get("library.csnippets")), logic);

        folderMap = new HashMap<SourceListItem, Integer>();
        reverseFolderMap = new HashMap<Integer, ArrayList<SourceListItem>>();
    	
    	packMap = new HashMap<SourceListItem, Integer>();
        reversePackMap = new HashMap<Integer, SourceListItem>();
        
        refreshFolders();
        refreshResourcePacks();
    	
    	// ext is added after packs, so on a later rebuild a packs category inserted at index 2
    	// still sits between snippets and addons.
    	ext = new SourceListCategory(lang.usingEnglish()? lang.get("library.addons").toUpperCase(Locale.ENGLISH) : lang.get("library.addons"));
    	model.addCategory(ext);
    	addonMap = new HashMap<SourceListItem, PageAddon>();
    	
    	refreshSidebarAddons();
    	
    	// Re-runs refreshSidebarAddons whenever the contributions at the addon point change.
    	this.game.getAddonManager().listenForChangesAtPoint(DASHBOARD_SIDEBAR_PAGE_ADDONS, this::refreshSidebarAddons);
    	
        // Created last, from the finished model, and both listeners route back to this panel.
        sourceList = UI.createSourceList(model);
        sourceList.addSourceListSelectionListener(this);
        sourceList.addSourceListClickListener(this);
    }
        
    public void refreshSidebarAddons()
    {    	
    	// The previous addon items are found through addonMap's keys, so the map may only be
    	// cleared after they are removed.
    	for(SourceListItem item : addonMap.keySet())
    		model.removeItemFromCategory(item, ext);
    	
    	addonMap.clear();
    	
    	// Sorting by label lists an addon labelled "Atlas" above one labelled "Zoom", whatever
    	// order they were registered in.
    	List<PageAddon> addons = game.getAddonManager().getAddonsAtPoint(DASHBOARD_SIDEBAR_PAGE_ADDONS)
    			.getContributions()
                .stream()
                .map(Map.Entry::getValue)
                .sorted(Comparator.comparing(PageAddon::getLabel))
                .toList();
    	
    	for(PageAddon addon : addons)
    	{
    		SourceListItem item = new SourceListItem(addon.getLabel());
    		
    		if(addon.getImage() instanceof Image img)
    		{
    			item.setIcon(new ImageIcon(ImageUtil.downsize(img, ICON_SIZE)));
    		}
    		else
    		{
    			// An addon without an image gets a blank, transparent 16x16 icon, which keeps its
    			// label aligned with labels that have icons.
    			item.setIcon(new ImageIcon(new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB)));
    		}
    		
    		model.addItemToCategory(item, ext);    		
    		addonMap.put(item, addon);
    	}
    }
    
    /**
     * Rebuilds the snippet tree from scratch, giving each snippet folder one child under each of
     * the three snippet items, then refreshes counts. That refresh also removes the children of
     * folders that hold no snippets of their type.
     */
    public void refreshFolders()
    {    	
    	folderMap.clear();
    	reverseFolderMap.clear();
    	
        // Removing and re-adding the items is what discards their old folder children. selectItem
        // compares by identity against the fields, so the fields must point to the new objects.
        model.removeItemFromCategory(asnippetItem, logic);
        model.removeItemFromCategory(ssnippetItem, logic);
        model.addItemToCategory(asnippetItem = UI.createItem("actor", lang.get("library.asnippets")), logic);
        model.addItemToCategory(ssnippetItem = UI.createItem("scene", lang.get("library.ssnippets")), logic);

        model.removeItemFromCategory(csnippetItem, logic);
        model.addItemToCategory(csnippetItem = UI.createItem("code", lang.get("library.csnippets")), logic);
        
        // Folders are added in the order that CollectionHelper.sortBackward returns them.
        for(Folder f : CollectionHelper.sortBackward(game.getFolders(SWResourceTypes.snippet)))
        {
    		SourceListItem aItem = UI.createFolderItem(f);
    		SourceListItem sItem = UI.createFolderItem(f);
    		
    		model.addItemToItem(aItem, asnippetItem);
    		model.addItemToItem(sItem, ssnippetItem);
    		
    		folderMap.put(aItem, f.getID());
    		folderMap.put(sItem, f.getID());
    		
    		// The actor, scene and code items are appended in this order, and refreshCounts
    		// depends on indices 0, 1 and 2 meaning exactly that.
    		reverseFolderMap.computeIfAbsent(f.getID(), k -> new ArrayList<SourceListItem>());

    		ArrayList<SourceListItem> fItemList = reverseFolderMap.get(f.getID());
    		fItemList.add(aItem);
    		fItemList.add(sItem);

    		SourceListItem cItem = UI.createFolderItem(f);
    		model.addItemToItem(cItem, csnippetItem);
    		folderMap.put(cItem, f.getID());

    		fItemList.add(cItem);
        }
        refreshCounts();
    }
    
    /**
     * Does nothing when packs are disabled: packs stays null, the pack maps stay empty and no pack
     * item can be selected.
     */
    public void refreshResourcePacks()
    {
    	if (SWC.get(AppCapabilities.class).packsEnabled() == false)
    	    return;
    	
    	packMap.clear();
    	reversePackMap.clear();
    	
    	// Removing the whole old category discards every old pack item at once.
    	if(packs != null)
    		model.removeCategory(packs);
    	
    	packs = new SourceListCategory(lang.usingEnglish()? lang.get("library.packs").toUpperCase(Locale.ENGLISH) : lang.get("library.packs")); 
        // Index 2 places packs after resources and snippets and ahead of the addons category.
        model.addCategory(packs, 2);
        
    	for(Pack p : CollectionHelper.sortBackward(game.getResources(Pack.class)))
    	{
            SourceListItem item;
    		model.addItemToCategory(item = createItem(p, p.getName()), packs);
    		packMap.put(item, p.getID());
    		reversePackMap.put(p.getID(), item);
    	}
    	
    	refreshCounts();
    }

    /**
     * Sets every counter from the game's current data. Either caught exception is logged at debug
     * level and ends the refresh where it stood, so counters already set keep their new values and
     * the others keep their old ones.
     */
    public void refreshCounts()
    {
    	try
		{
	    	actorItem.setCounterValue(game.getResources(SWResourceTypes.actortype).size());
	    	backgroundItem.setCounterValue(game.getResources(SWResourceTypes.background).size());
	    	fontItem.setCounterValue(game.getResources(SWResourceTypes.font).size());
	    	sceneItem.setCounterValue(game.getResources(SWResourceTypes.scene).size());
	    	asnippetItem.setCounterValue(game.getUnattachedSnippetsOfType(SWSnippetType.ACTOR).size());
	    	ssnippetItem.setCounterValue(game.getUnattachedSnippetsOfType(SWSnippetType.SCENE).size());
	    	csnippetItem.setCounterValue(game.getUnattachedSnippetsOfType(SWSnippetType.ARBITRARY).size());
	    	soundItem.setCounterValue(game.getResources(SWResourceTypes.sound).size());
	    	tilesetItem.setCounterValue(game.getResources(SWResourceTypes.tileset).size());

	    	for(Pack p : game.getResources(Pack.class))
	    	{
		   		SourceListItem item = reversePackMap.get(p.getID());

				int count = 0;
				
				// A pack's count is the sum of its bucket list sizes: buckets holding 3 and 2
				// resources give 5. A pack with no sidebar item is counted but not shown.
				for(ResourceBucket bucket : p.getBuckets())
				{
					count += p.getList(bucket).size();
				}
				
				if(item != null)
					item.setCounterValue(count);	    		
	    	}
	    		    	
	    	// Holds the tally per folder item, starting at 0 for every mapped item so the
	    	// increment below always finds a value.
	    	HashMap<SourceListItem, Integer> itemCounts = new HashMap<SourceListItem, Integer>();
	    	
	    	for(SourceListItem item : folderMap.keySet())
	    	{
		   		item.setCounterValue(0);
	    		itemCounts.put(item, 0);
	    	}

	    	for(Snippet snip : game.getResources(Snippet.class))
	    	{
	   			Folder f;
	    		if((f = snip.getParentFolder()) == null)
	    		{
	    			continue;
	    		}
	    		else if(reverseFolderMap.get(f.getID()) == null)
	    		{
	    			// A snippet whose folder has no sidebar entry is detached from that folder,
	    			// which changes the snippet itself and not just the view.
	    			snip.setParentFolder(null);
	    			continue;
	    		}
	    		
	    		// Actor snippets count toward the item at index 0, ARBITRARY snippets toward the
	    		// code item at index 2, and every other type toward the scene item at index 1.
	    		boolean isActor = snip.getType() == SWSnippetType.ACTOR;
	    		boolean isArbitrary = snip.getType() == SWSnippetType.ARBITRARY;    		
	    		
	    		SourceListItem item;

	    		if(isActor)
	    			item = reverseFolderMap.get(f.getID()).get(0);
	    		else if (isArbitrary)
	    			item = reverseFolderMap.get(f.getID()).get(2);
	    		else
	    			item = reverseFolderMap.get(f.getID()).get(1);

	   			if(item != null)
	   			{
		   			Integer ic = itemCounts.get(item);
		   			itemCounts.put(item, ++ic);
	   			}
	    	}
	    	
	    	// A folder child left at 0 is removed from the snippet item that holds it. It stays in
	    	// folderMap and only reappears when refreshFolders rebuilds the tree. For example, a
	    	// folder holding two actor snippets and nothing else keeps only its actor child,
	    	// showing 2.
	    	for(SourceListItem item : folderMap.keySet())
	    	{
	    		item.setCounterValue(itemCounts.get(item));
	    		
	    		if(item.getCounterValue() == 0)
	    		{
	    			if(asnippetItem.containsItem(item))
	    			{
	    				model.removeItemFromItem(item, asnippetItem);
	    			}
	    			else if(ssnippetItem.containsItem(item))
	    			{
	    				model.removeItemFromItem(item, ssnippetItem);
	    			}
	    			else if(csnippetItem.containsItem(item))
	    			{
	    				model.removeItemFromItem(item, csnippetItem);
	    			}
	    		}
	    	}
		}
  
    	catch(ConcurrentModificationException e)
    	{
			log.debug(e.getMessage(), e);
    	}

    	catch(NullPointerException e)
    	{
			log.debug(e.getMessage(), e);
    	}
    }
    
    /**
     * Uses the pack thumbnail scaled to 16 pixels when there is one, otherwise the stock "pack"
     * icon.
     */
    private static SourceListItem createItem(Pack p, String name)
    {        
        Image image = p.getThumbnail();
        
        if(image != null)
        {
        	ImageIcon icon = new ImageIcon(ImageUtil.downsize(image, 16));
        	return new SourceListItem(name, icon);
        }
        
        else return UI.createItem("pack", p.getName());
    }
    
    /**
     * Matches the fixed items by identity and opens their pages; the top-level snippet items pass
     * null. Folder children pass their own text to the page of the snippet item they sit under,
     * addon items open their page, and anything else is tried as a pack.
     */
    public void selectItem(SourceListItem item)
    {
    	if (item == actorItem)
            gameCenter.switchToActors();
    	
        else if (item == sceneItem)
            gameCenter.switchToScenes();
        
        else if(item == backgroundItem)
        	gameCenter.switchToBackgrounds();
        
        else if(item == fontItem)
        	gameCenter.switchToFonts();

        else if(item == tilesetItem)
        	gameCenter.switchToTilesets();
        
        else if(item == asnippetItem)
        gameCenter.switchToActorSnippets(null);
        
        else if(item == ssnippetItem)
        gameCenter.switchToSceneSnippets(null);
        
        else if(item == csnippetItem)
        gameCenter.switchToCodeSnippets(null);
        
        else if(item == soundItem)
        	gameCenter.switchToSounds();
        
        else
        {        	
        	if(item == null)
        	return;
        	
        	else if(ext.containsItem(item))
        	{
        		// An item that is in the addons category but missing from addonMap opens nothing.
        		if (addonMap.containsKey(item))
        			gameCenter.switchToAddonPage(addonMap.get(item));
        		return;
        	}
        	
        	else if(folderMap.containsKey(item))
        	{   
        		// The same folder appears under all three snippet items, so the parent item
        		// decides which snippet page opens.
        		if(asnippetItem.containsItem(item))
                {
        			gameCenter.switchToActorSnippets(item.getText());
                }
                
                else if(ssnippetItem.containsItem(item))
                {
                	gameCenter.switchToSceneSnippets(item.getText());
                }
                
                else if(csnippetItem.containsItem(item))
                {
                	gameCenter.switchToCodeSnippets(item.getText());
                }
        		
        		return;
        	}
        	
        	// An item unknown to packMap looks up ID -1, and a page opens only if a Pack is
        	// actually returned.
        	int packID =  packMap.getOrDefault(item, -1);
        	Pack p = game.getResource(Pack.class, packID);

        	if(p != null)
	        {   
        		gameCenter.switchToPackPage(p);
	        }        	
        }
    }
    
    //////////////////////////////////
    // LISTENER
    //////////////////////////////////

    @Override
	public void sourceListItemSelected(SourceListItem item)
	{
    	selectItem(item);
	}

	/**
	 * Clicks are ignored here; pages change only through selection.
	 */
	@Override
	public void sourceListItemClicked(SourceListItem item, Button button, int clickCount)
	{
	}

	@Override
	public void sourceListCategoryClicked(SourceListCategory category, Button button, int clickCount)
	{
	}
	
	//////////////////////////////////
	// GETTERS
	//////////////////////////////////
	
	public SourceList getSourceList()
	{
		return this.sourceList;
	}
	
	public SourceListModel getSourceListModel()
	{
		return model;
	}
	
	/**
	 * Returns null for a pack not listed since the last refreshResourcePacks, or for any pack when
	 * packs are disabled.
	 */
	public SourceListItem getSourceListItemForPack(Pack p)
	{
		return reversePackMap.get(p.getID());
	}
	
}
