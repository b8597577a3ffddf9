/*
 * Builds a horizontal strip of mutually exclusive buttons, one per section node, and gives each
 * button its own Palette, recorded in the caller's map. Favorites sections get a favorite manager
 * from the game's windows, and other sections are filled from their node. Choosing a button stores
 * it as selected, refreshes the parent container, then passes that container's active palette to
 * the designer. Call init() after construction to push the first selection through. close() drops
 * the parent and designer references, so selecting afterwards would fail.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import callera.app.lnf.Theme;
import callera.core.lib.code.design.ContextSet;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;

public class SubcategoryListing extends JPanel
{
	private static final LanguagePack lang = LanguagePack.get();	
	
	private SubPaletteContainer parentPanel;
	private SnippetDesigner sd;
	private SubcategoryButton first;
	
	public SubcategoryListing(ContextSet context, List<SectionNode> subcategories, HashMap<SubcategoryButton, Palette> map, SnippetDesigner sd, SubPaletteContainer topPalette)
	{
		this.sd = sd;
		this.parentPanel = topPalette;
		
		setBackground(Theme.NEUTRAL_BG_COLOR);
		setPreferredSize(new Dimension(1, 40));
			
		FlowLayout l = new FlowLayout();
		// A zero horizontal gap keeps neighbouring buttons edge to edge, which the first, middle
		// and last styles rely on visually.
		l.setHgap(0);
			
		setLayout(l);
		
		// The group lets only one button be selected at a time.
		ButtonGroup group = new ButtonGroup();
		int style;

		//Button styles: 0 = only button, 1 = first, 2 = middle, 3 = last
		for (int i = 0; i < subcategories.size(); i++)
		{	
			// Middle is the default. For three sections the styles come out as 1, 2, 3, and for a
			// single section as 0.
			style = 2;
			
			if (i == 0)
			{
				if (subcategories.size() == 1)
				{
					style = 0;
				}
				
				else
				{
					style = 1;
				}				
			}
			
			else if ((i + 1) == subcategories.size())
			{
				style = 3;
			}
			
			SectionNode section = subcategories.get(i);
			SubcategoryButton toAdd = new SubcategoryButton(style, this, section.getTitle(), section.getIcon());
			addButton(context, toAdd, section, map);
			group.add(toAdd);
			
			if (i == 0)
			{
				first = toAdd;
				// Only the button state is set here; init() later hands this button to
				// selectButton.
				first.setSelected(true);
			}
		}
	}
	
	public void init()
	{
		// With an empty section list, first is null, and selectButton(null) does nothing because
		// selectedButton is also null.
		selectButton(first);
	}
	
	public void close()
	{
		parentPanel = null;
		this.sd = null;
	}
					
	private void addButton(ContextSet context, SubcategoryButton b, SectionNode section, HashMap<SubcategoryButton, Palette> map)
	{
		// Each button gets a fresh Palette built from the designer and its model; the map is how
		// the caller finds it again.
		Palette palette = new Palette(sd, sd.getModel());

		add(b);
		// This runs from the constructor, which works because the buttons list initializer runs
		// before the constructor body, even though it is declared further down.
		buttons.add(b);

		map.put(b, palette);

		//Favorites categories are recognized by their localized names.
		if(b.getName().equals(lang.get("cat.globalfav")))
		{
			palette.setFavoriteManager(GameWindows.get(sd.getModel().getGame()).getGlobalFavorites());
		}

		else if(b.getName().equals(lang.get("cat.gamefav")))
		{
			palette.setFavoriteManager(GameWindows.get(sd.getModel().getGame()).getGameFavorites());
		}

		else if(b.getName().equals(lang.get("cat.pickerfav")))
		{
			palette.setFavoriteManager(GameWindows.get(sd.getModel().getGame()).getPickerFavorites());
		}

		else
		{
			// Only non-favorites sections receive the section node and an immediate refresh in the
			// given context.
			palette.setSection(section);
			palette.refresh(context, true);
		}		
	}
	
	void repaintButtons()
	{
		for(SubcategoryButton b : buttons)
		{
			b.repaint();
		}
	}
	
	SubcategoryButton selectedButton = null;
	private final ArrayList<SubcategoryButton> buttons = new ArrayList<SubcategoryButton>();
	
	void selectButton(SubcategoryButton b)
	{
		// Choosing the button that is already selected does nothing, so the parent and designer
		// are not refreshed again.
		if(selectedButton != b)
		{
			selectedButton = b;
			refreshParent(b);
		}
	}
	
	void refreshParent(SubcategoryButton b)
	{
		parentPanel.refresh(b);
		// This runs after parentPanel.refresh(b), so the active palette is read after the switch
		// to b.
		sd.refreshPaletteContext(parentPanel.getActivePalette());
	}
	
	SubcategoryButton getActiveButton()
	{
		return selectedButton;
	}
}
