package callera.sw.app.editors.snippet.designer.palette;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import callera.app.lnf.Theme;
import callera.core.lib.code.design.ContextSet;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.palette.tree.PaletteNode;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.app.editors.snippet.designer.palette.tree.TreeNode;

/**
 * The palette's row of category buttons, one per category of the palette tree, each paired with
 * the sub-palette of its sections through the map the caller passes in.
 */
public class CategoryListing extends JPanel
{
	private static final int COLUMNS = 4;
	
	private final HashMap<CategoryButton, SubPaletteContainer> map;
	private final SnippetDesigner sd;
	private final PaletteNode paletteNode;
	private final PaletteContainer container;
	private final List<CategoryButton> buttons = new ArrayList<>();
	
	/**
	 * The category shown, or null on the search page.
	 */
	CategoryButton selectedButton;
	
	public CategoryListing(HashMap<CategoryButton, SubPaletteContainer> map, SnippetDesigner sd, PaletteNode paletteNode, PaletteContainer container)
	{
		this.map = map;
		this.sd = sd;
		this.paletteNode = paletteNode;
		this.container = container;
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder(2, 4, 4, 4));
		setLayout(new GridLayout(0, COLUMNS, 2, 2));
	}
	
	/**
	 * Builds the buttons and shows the first category.
	 */
	public void init()
	{
		build();
		if(!buttons.isEmpty())
		{
			showCategory(buttons.getFirst());
		}
	}
	
	/**
	 * The palette tree changed: the buttons are built anew, and the category shown before is
	 * shown again if it still exists.
	 */
	public void reload()
	{
		String shown = selectedButton == null ? null : selectedButton.getName();
		for(SubPaletteContainer c : map.values())
		{
			c.close();
		}
		map.clear();
		removeAll();
		buttons.clear();
		selectedButton = null;
		build();
		CategoryButton toShow = buttons.isEmpty() ? null : buttons.getFirst();
		for(CategoryButton b : buttons)
		{
			if(b.getName().equals(shown))
			{
				toShow = b;
			}
		}
		if(toShow != null)
		{
			showCategory(toShow);
		}
		revalidate();
		repaint();
	}
	
	private void build()
	{
		ContextSet context = sd.getCurrentContextSet();
		for(TreeNode node : paletteNode.getElements())
		{
			if(!(node instanceof SectionNode category))
			{
				continue;
			}
			List<SectionNode> sections = new ArrayList<>();
			for(TreeNode child : category.getElements())
			{
				if(child instanceof SectionNode section)
				{
					sections.add(section);
				}
			}
			CategoryButton button = new CategoryButton(this, category.getTitle(), category.getIcon());
			map.put(button, new SubPaletteContainer(context, sections, new Palette(sd, sd.getModel()), sd));
			buttons.add(button);
			add(button);
		}
	}
	
	/**
	 * Selects the button and shows its category.
	 */
	void showCategory(CategoryButton b)
	{
		selectButton(b);
		container.refresh(b);
		sd.refreshPaletteContext(map.get(b).getActivePalette());
	}
	
	/**
	 * Marks the button as the selected one; null selects none.
	 */
	public void selectButton(CategoryButton b)
	{
		selectedButton = b;
		for(CategoryButton button : buttons)
		{
			button.setSelected(button == b);
		}
	}
	
	/**
	 * The palette shown takes the context.
	 */
	public void refreshActivePalette(ContextSet context)
	{
		if(selectedButton != null)
		{
			map.get(selectedButton).refreshActivePalette(context);
		}
	}
}
