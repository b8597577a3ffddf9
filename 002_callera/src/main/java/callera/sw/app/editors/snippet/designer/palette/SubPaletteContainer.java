/*
 * Holds one category's page: an optional row of subcategory buttons above the palette of the
 * chosen subcategory. The SubcategoryListing receives the map from buttons to Palette objects, and
 * a button press goes through the listing's refreshParent; refresh then shows that button's
 * palette in a scroll pane. Lookup, highlight and definition queries walk the map, while search
 * results and context refreshes go to the palette currently held in palettePanel.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import callera.app.comp.UI;
import callera.app.lnf.Theme;
import callera.core.lib.code.design.ContextSet;
import callera.core.lib.code.design.Definition;
import callera.sw.app.editors.scene.ScrollbarListener;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;

public class SubPaletteContainer extends JPanel
{	
	/**
	 * Counted once from the section list; with one section or none the button row is never added.
	 */
	private final int numCategories;
	private final SubcategoryListing categoryPanel;
	private Palette palettePanel;
	private final HashMap<SubcategoryButton, Palette> map = new HashMap<SubcategoryButton, Palette>();
	
	public SubPaletteContainer(ContextSet context, List<SectionNode> subcategories, Palette palettePanel, SnippetDesigner sd)
	{
		setBackground(Theme.NEUTRAL_BG_COLOR);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(1, 1));
		
		this.palettePanel = palettePanel;
		categoryPanel = new SubcategoryListing(context, subcategories, map, sd, this);
		
		numCategories = subcategories.size();
		if(numCategories > 1)
		{
			add(categoryPanel, BorderLayout.NORTH);
		}
		
		add(palettePanel, BorderLayout.CENTER);
        categoryPanel.init();
	}
		
	/**
	 * Rebuilds the page around the palette mapped to the button: the palette goes into a new
	 * scroll pane with 20 px unit steps, a ScrollbarListener built on this panel watches both
	 * bars, and the palette is given the scroll pane. revalidate makes the layout take up the new
	 * children.
	 */
	public void refresh(SubcategoryButton category)
	{
		removeAll();
		
		if(numCategories > 1)
		{
			add(categoryPanel, BorderLayout.NORTH);
		}
		
		palettePanel = map.get(category);
		
		JScrollPane scroller = UI.createScrollPane(palettePanel);
		scroller.setBorder(null);
	    scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	    scroller.getHorizontalScrollBar().setUnitIncrement(20);
	    scroller.getVerticalScrollBar().setUnitIncrement(20);
	   
		AdjustmentListener scrollListener = new ScrollbarListener(this);    
	    scroller.getHorizontalScrollBar().addAdjustmentListener(scrollListener); 
	    scroller.getVerticalScrollBar().addAdjustmentListener(scrollListener); 
	    add(scroller, BorderLayout.CENTER);
		
		palettePanel.setScrollPane(scroller);
		
		revalidate();
	}
	
	/**
	 * Selects, repaints and refreshes through the listing for each button whose name equals the
	 * string exactly; no match does nothing.
	 */
	public void refresh(String buttonName)
	{
	    for(SubcategoryButton b : map.keySet())
		{
			if(b.getName().equals(buttonName))
			{
			    categoryPanel.selectButton(b);
				categoryPanel.repaintButtons();
				categoryPanel.refreshParent(b);
			}
		}
	}

	/**
	 * Each palette adds its own definitions into the caller's map.
	 */
	public void getAllDefinitions(Map<String, Definition> defs) 
	{
		for(Palette p : map.values()) 
		{
		    p.getAllDefinitions(defs);
		}
	}
	
	/**
	 * The first palette in map order that holds the tag supplies the block; null if none does.
	 */
	public Block getBlock(String tag) 
	{
		for(Palette p : map.values()) 
		{
			if(p.containsBlock(tag)) 
			{
				return p.getBlock(tag);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the button rather than the palette so callers can both select the button and reach
	 * its palette; null means this category does not hold the block.
	 */
	public SubcategoryButton containsBlock(Block b) 
	{
		for(SubcategoryButton button : map.keySet()) 
		{
			Palette p = map.get(button);
			
	        if(p.containsBlock(b))
			{
	        	return button;
			}
		}	
		
		return null;
	}
	
	public SubcategoryButton containsBlock(String tag) 
	{
		for(SubcategoryButton button : map.keySet()) 
		{
			Palette p = map.get(button);
			
			if(p.containsBlock(tag))
			{
	        	return button;
			}
		}	
		
		return null;
	}

	/**
	 * Selects the button in the listing, then highlights in the palette taken from the map, not
	 * the one currently shown.
	 */
	public void highlightInPalette(SubcategoryButton button, Block b)
	{
		categoryPanel.selectButton(button);
		
		Palette p = map.get(button);
		p.highlight(b);
	}
	
    public void highlightInPalette(SubcategoryButton button, Definition d)
    {
        categoryPanel.selectButton(button);
        
        Palette p = map.get(button);
        p.highlight(d);
    }
	
	/**
	 * The palette last shown by refresh, or the one given to the constructor before any refresh.
	 */
	public Palette getActivePalette()
	{
		return palettePanel;
	}
	
	public SubcategoryButton getActiveButton()
	{
		return categoryPanel.getActiveButton();
	}
	
	/**
	 * SearchPalette calls this right after construction, so the palette given to the constructor
	 * receives the results.
	 */
	public void createSearchResults(String[] terms, PaletteContainer context) 
	{		
		palettePanel.createSearchResults(terms, context);
	}
	
	public void close()
	{
		for(Palette p : map.values())
		{
			p.close();
		}
		
		categoryPanel.close();		
	}
	
	public void refreshActivePalette(ContextSet currentContextSet)
    {
        palettePanel.refresh(currentContextSet, false);
    }
}
