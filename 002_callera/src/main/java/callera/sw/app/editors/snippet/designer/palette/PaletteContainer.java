/*
 * Builds the block palette panel: a search bar and a row of top-level category buttons stay fixed
 * at the top, and below them one page is shown, either a category's SubPaletteContainer or the
 * search results page. The map from category buttons to their pages is handed to CategoryListing
 * at construction; refresh picks the page to show from it, and the lookup, definition and
 * highlight methods all walk the same map. The search bar creates the SearchPalette, which calls
 * switchToSearchPage once it has built its results. A contents change in the palette node reloads
 * the category listing, and close tears the panel down, leaving it unusable.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteNode;

public class PaletteContainer extends JPanel implements ListDataListener
{
    
    /**
     * Shared language pack, read by the SearchBar for its label text.
     */
    private static final LanguagePack lang = LanguagePack.get();
	private JPanel searchAndCategoriesWrapper;
	private JPanel paletteWrapper;
	private final SearchBar searchBar;
	private final CategoryListing categoryPanel;
	/**
	 * The page currently shown under the header: a SubPaletteContainer from the map or the search
	 * palette; isOnSearchPage compares it by identity.
	 */
	private JPanel palettePanel;
	private PaletteNode paletteNode; 
	private SnippetDesigner sd;
	
	/**
	 * Preferred width in pixels for this panel, reused by SearchPalette for its own preferred
	 * width.
	 */
	public static final int WIDTH = 430;
	/**
	 * Keyed by top-level category button and given to CategoryListing at construction. HashMap
	 * iteration order is unspecified, so when a tag is in more than one category the lookups below
	 * return whichever page they meet first.
	 */
	private HashMap<CategoryButton, SubPaletteContainer> map = new HashMap<CategoryButton, SubPaletteContainer>();
	/**
	 * Assigned inside the SearchBar constructor, so it exists as soon as searchBar is built.
	 */
	private SearchPalette searchPalette;

	
	public PaletteContainer(SnippetDesigner sd, PaletteNode paletteNode)
	{
		this.sd = sd;
		this.paletteNode = paletteNode;
		
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(WIDTH, 1));

		searchAndCategoriesWrapper = new JPanel();
		searchAndCategoriesWrapper.setLayout(new BorderLayout());
		
		// Building the SearchBar also creates searchPalette through the inner class, which reads
		// sd, so sd must already be set above.
		searchBar = new SearchBar();
		searchBar.setBackground(getBackground());
		searchAndCategoriesWrapper.add(searchBar, BorderLayout.NORTH);

		// The listing gets the shared map, the designer, the node and a reference back to this
		// container.
		categoryPanel = new CategoryListing(map, sd, paletteNode, this);		
		searchAndCategoriesWrapper.add(categoryPanel, BorderLayout.SOUTH);		
		searchAndCategoriesWrapper.setBackground(getBackground());

		add(searchAndCategoriesWrapper, BorderLayout.NORTH);		
		
        categoryPanel.init();
                
		// Registered last, so change events only reach a fully built listing.
		paletteNode.addListDataListener(this);
	}
	
	/**
	 * Interval additions and removals are ignored; only contentsChanged reloads the category
	 * listing.
	 */
	public void intervalAdded(ListDataEvent e)
    {
    }
	
    public void intervalRemoved(ListDataEvent e)
    {
    }
    
    public void contentsChanged(ListDataEvent e)
    {
        categoryPanel.reload();
    }
    
    public void refreshActivePalette(ContextSet currentContextSet)
    {
        categoryPanel.refreshActivePalette(currentContextSet);
    }
	
	public CategoryListing getCategoryListing()
	{
	    return categoryPanel;
	}
		
	/**
	 * Rebuilds the panel: removes all children, re-adds the fixed header, then wraps the current
	 * page in a fresh BorderLayout panel in the centre. A null category keeps the previous
	 * palettePanel, so after switchToSearchPage a refresh(null) shows the search page. revalidate
	 * makes the layout take up the new children.
	 */
	public void refresh(CategoryButton category)
	{
		removeAll();
		// Emptying the old wrapper detaches the page it held before that page is added to the new
		// wrapper.
		if(paletteWrapper != null) {
			paletteWrapper.removeAll();
		}
		
		add(searchAndCategoriesWrapper, BorderLayout.NORTH);
		if(category != null)
		{
			palettePanel = map.get(category);		
		}
		
		paletteWrapper = new JPanel();
		paletteWrapper.setLayout(new BorderLayout());
		paletteWrapper.add(palettePanel, BorderLayout.CENTER);
		paletteWrapper.setBackground(getBackground());
		paletteWrapper.setBorder(BorderFactory.createEmptyBorder());
		add(paletteWrapper, BorderLayout.CENTER);
		
		revalidate();
		
	}

	/**
	 * Collects the definitions of every category page into one new map, which each
	 * SubPaletteContainer fills in turn.
	 */
	public Map<String, Definition> getAllDefinitions() {
		
	    Map<String, Definition> allDefs = new HashMap<String, Definition>();
	    
		for(CategoryButton button : map.keySet()) 
		{
			SubPaletteContainer c = map.get(button);
			c.getAllDefinitions(allDefs);
		}
		
		return allDefs;
	}
	
	/**
	 * Asks each category page whether it holds the tag and returns the block from the first that
	 * does, or null if none does.
	 */
	public Block getBlock(String tag) {
		
	    for(CategoryButton button : map.keySet()) 
	    {
            SubPaletteContainer c = map.get(button);
            SubcategoryButton subButton = c.containsBlock(tag);
            if(subButton != null) 
            {
                return c.getBlock(tag);
            }
        }
        
        return null;
	}

	/**
	 * Same search as getBlock, but it only reports whether any page holds the tag.
	 */
	public boolean containsBlock(String tag) {
	    for(CategoryButton button : map.keySet()) 
        {
            SubPaletteContainer c = map.get(button);
            SubcategoryButton subButton = c.containsBlock(tag);
            if(subButton != null) 
            {
                return true;
            }
        }
        
        return false;
	}
	
	/**
	 * Finds the page holding the block and switches to its category only when that category is not
	 * already selected; mousePressed(null) acts as a click with no event object. The page then
	 * selects the subcategory and highlights the block. Stops at the first match, and does nothing
	 * if no page holds the block.
	 */
	public void highlightInPalette(Block b) {
		for(CategoryButton button : map.keySet()) 
		{
			SubPaletteContainer c = map.get(button);
			SubcategoryButton subButton = c.containsBlock(b);
			if(subButton != null) 
			{
				if(categoryPanel.selectedButton != button) {
                    button.mousePressed(null);
                    categoryPanel.selectButton(button);
				}
				c.highlightInPalette(subButton, b);
				return;
			}
		}
	}
	
    /**
     * Looks the definition up by its tag and, unlike the Block version, always re-presses and
     * reselects the category button even when it is already selected.
     */
    public void highlightInPalette(Definition d) {
        
        for(CategoryButton button : map.keySet()) 
        {
            SubPaletteContainer c = map.get(button);
            SubcategoryButton subButton = c.containsBlock(d.tag);
            if(subButton != null) 
            {
                button.mousePressed(null);
                categoryPanel.selectButton(button);
                c.highlightInPalette(subButton, d);    
                return;      
            }
        }
    }
    
    public boolean isOnSearchPage() 
    {
        return searchPalette == palettePanel;
    }
    
    /**
     * Only changes which page is current; from here on isOnSearchPage is true, which lets typing
     * in the field restart the search timer.
     */
    public void switchToSearchPage() 
    {
        palettePanel = searchPalette;
        //If switching to search page, deselect all top level category buttons
        categoryPanel.selectButton(null);
    }

    /**
     * Closes every category page and the search palette, then drops the references; later calls
     * that walk map or use searchPalette would meet null.
     */
    public void close()
    {
    	removeAll();
    	
    	for(SubPaletteContainer s : map.values())
    	{
    		s.close();
    	}
    	
    	searchPalette.close();
    	searchPalette = null;
    	
    	palettePanel = null;
    	paletteWrapper = null;
    	searchAndCategoriesWrapper = null;
    	
    	map = null;	
    	sd = null;
    }
    
    /**
     * Header row holding the rounded search field, an 8 px spacer and a searching label that
     * SearchPalette shows while a search runs.
     */
    public final class SearchBar extends JPanel
    {
        private final JTextField field;
        private final JLabel searching;
        
        public SearchBar()
        {
        	searching = UI.createLabel(lang.get("block.search.searching"));
            field = UI.createSearchField(5);
            
            // Created here because SearchPalette's constructor reads this bar's field, assigned
            // just above, and then hides the searching label.
            searchPalette = new SearchPalette(this, sd, PaletteContainer.this);
            
            // Enter runs a search at once and gives focus back to the field;
            // WHEN_IN_FOCUSED_WINDOW lets Enter fire whenever the window has focus, not only when
            // the field does.
            field.registerKeyboardAction(new AbstractAction()
               {
                   public void actionPerformed(ActionEvent e)
                   {
                       searchPalette.search();
                       
                       field.requestFocus();
                   }
               }, 
               KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
               JComponent.WHEN_IN_FOCUSED_WINDOW);

            // The rounded frame is fixed at 418 by 23 px, just under the 430 px WIDTH.
            RoundedPanel roundedPanel = UI.createSearchPanel(field, 25);
            roundedPanel.setMaximumSize(new Dimension(418, 23));
            roundedPanel.setPreferredSize(new Dimension(418,23));
            setLayout(new FlowLayout(FlowLayout.LEFT));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
            roundedPanel.setAlignmentY(JPanel.TOP_ALIGNMENT);
            add(roundedPanel);
            add(Box.createHorizontalStrut(8));

            searching.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
            add(searching);
        }
            
        public JTextField getField()
        {
            return field;
        }
     
        /**
         * Shows or hides the searching label; SearchPalette shows it while a search is being
         * built.
         */
        public void setSearching(boolean display) {
        	searching.setVisible(display);
        }
    }
}
