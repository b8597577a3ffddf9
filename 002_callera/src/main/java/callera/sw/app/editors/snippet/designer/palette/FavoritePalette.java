/*
 * Builds a panel that holds a three-section favorites palette (global, game, picker) for one
 * snippet's edit area, and supplies the right-click and "add favorite" menus that change those
 * favorites. The constructor calls createFavorites, which builds a SubPaletteContainer from the
 * behavior context of the snippet id. recreateFavorites rebuilds that container and keeps the
 * active section and its vertical scroll offset. Menu actions change a FavoriteManager by index,
 * then walk up the component tree to the enclosing SnippetDesigner and ask it to update favorites.
 * refresh and recreateFavorites need the container, so they must not run after close has cleared
 * it.
 */
package callera.sw.app.editors.snippet.designer.palette;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import callera.app.lnf.Theme;
import callera.core.lib.code.design.Context;
import callera.core.lib.code.design.ContextSet;
import callera.core.loc.LanguagePack;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.snippet.designer.EditArea;
import callera.sw.app.editors.snippet.designer.SnippetDesigner;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.palette.tree.SectionNode;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;

public class FavoritePalette extends JPanel implements MouseListener
{
	private static final LanguagePack lang = LanguagePack.get();
	private SubPaletteContainer favorites;
	private JPanel wrapper;
	
	private final int id;
	private EditArea edit;
	private int scrollPosition;
	
	public FavoritePalette(int snippetID, EditArea editArea)
	{
		super();
		
		id = snippetID;
		edit = editArea;
		createFavorites();
	}

	public void createFavorites()
	{
		setBackground(Theme.LIGHT_BG_COLOR);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BorderLayout());

		// Fixes the preferred width at 430 pixels; the height of 1 is only a nominal value.
		setPreferredSize(new Dimension(430, 1));
		
		// Section order is global, game, picker, using the same language keys that getAddMenu uses
		// for its items.
		ArrayList<SectionNode> subcategories = new ArrayList<SectionNode>();
		subcategories.add(new SectionNode(lang.get("cat.globalfav")));
		subcategories.add(new SectionNode(lang.get("cat.gamefav")));
		subcategories.add(new SectionNode(lang.get("cat.pickerfav")));
		
		Palette palette = new Palette(edit.getParentPanel(), edit.getSnippet());

		favorites = new SubPaletteContainer
		(
			ContextSet.get(Context.getBehavior(id)),
			subcategories, palette, edit.getParentPanel()
		);
		
		wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.add(favorites, BorderLayout.CENTER);
		wrapper.setBackground(getBackground());
		wrapper.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
		
		add(wrapper, BorderLayout.CENTER);
		
		revalidate();
	}
	
	public void recreateFavorites()
	{
		// The active section's name is read before the rebuild, because createFavorites replaces
		// the favorites field with a new container.
		String category = favorites.getActiveButton().getName();

		// Saving the current position of the active palette.
		scrollPosition = favorites.getActivePalette().getScrollPane().getViewport().getViewPosition().y;
		
		// Without removeAll, the old wrapper would stay a child of this panel next to the new one.
		removeAll();
		createFavorites();
		// The saved section is reactivated before the scroll offset is restored, so the offset
		// applies to that section's palette.
		favorites.refresh(category);
		
		// Setting the last saved position of the active palette.
		favorites.getActivePalette().getScrollPane().getViewport().setViewPosition(new Point(0, scrollPosition));
	}
	
	public void refresh(String buttonName)
	{
		favorites.refresh(buttonName);
	}

	public void close()
	{
		removeAll();
		
		favorites.close();
		favorites = null;
		
		edit = null;
	}
	
	public void mousePressed(MouseEvent e)
	{	
	}
	
	/**
	 * Displays the right-click menu
	 */
	public void rightClickMenu(Block b, Palette p, MouseEvent e)
	{
		// The coordinates are relative to the event's source, and the menu is shown on b, so the
		// event is expected to come from that block.
		final int xLocation = e.getX();
		final int yLocation = e.getY();
		
		int size = p.getNumberOfBlocks();
		
		// No menu without a favorite manager.
		final FavoriteManager fm = p.getFavoriteManager();
		if(fm == null) return;
		
		JPopupMenu popupMenu = new JPopupMenu();
		
		JMenuItem delete = new JMenuItem(lang.get("block.act.remove"));
		JMenuItem up = new JMenuItem(lang.get("block.act.favup"));
		JMenuItem down = new JMenuItem(lang.get("block.act.favdown"));
		JMenuItem help = new JMenuItem(lang.get("block.act.help"));
		
		help.addActionListener(evt ->
		{
			b.getDefinition().showHelp();
		});

		// The block's tag in the palette holds its position in the favorites list; a tag that is
		// not an integer makes parseInt throw NumberFormatException.
		final int index = Integer.parseInt(p.getTag(b));

		// Move items appear only when there are at least two blocks. For example, with size 3,
		// index 0 gets only "down", index 2 gets only "up" and index 1 gets both.
		if(size > 1)
		{
			if(index != 0)
			{
				up.addActionListener(evt ->
				{
					// The index is fixed when the menu is built. After the manager moves the
					// block, updateFavorites redraws the palettes.
					fm.moveBlockUp(index);
					parentSnippetDesigner(b).updateFavorites();
				});
				
				popupMenu.add(up);
			}
			
			if(index < size-1)
			{
				down.addActionListener(evt ->
				{
					fm.moveBlockDown(index);
					parentSnippetDesigner(b).updateFavorites();
				});
				
				popupMenu.add(down);
			}
			
			popupMenu.addSeparator();
		}
				
		delete.addActionListener(evt ->
		{
			fm.removeBlock(index);
			parentSnippetDesigner(b).updateFavorites();
		});
				
		popupMenu.add(delete);
		
		popupMenu.addSeparator();
		popupMenu.add(help);
		
		popupMenu.show(b, xLocation, yLocation);
		// The event is consumed so that other listeners treat the right-click as already handled.
		e.consume();
	}
	
	/**
	 * The search starts at the block's parent and returns null if no ancestor is a
	 * SnippetDesigner.
	 */
	public static SnippetDesigner parentSnippetDesigner(Block b)
	{
		for(Component c = b.getParent(); c != null; c = c.getParent())
		{
			if(c instanceof SnippetDesigner)
			{
				return (SnippetDesigner) c;
			}
		}
		
		return null;
	}
	
	public static JMenu getAddMenu(Block thisBlock, boolean gotoPalette)
	{
		// Stays null for attribute, event, BYOB and BYOB-parameter blocks, so callers get no menu
		// for them.
		JMenu addFavorites = null;
		
		JMenuItem addGlobalFav = new JMenuItem(lang.get("cat.globalfav"));
		JMenuItem addGameFav = new JMenuItem(lang.get("cat.gamefav"));
		JMenuItem addPickerFav = new JMenuItem(lang.get("cat.pickerfav"));
		
		if(!(thisBlock.isAttributeBlock()
				|| thisBlock.isEvent()
				|| thisBlock.isBYOB()
				|| thisBlock.isBYOBParameter()))
		{
			addFavorites = new JMenu(lang.get("block.act.addfav"));
				
			addGameFav.addActionListener(e ->
			{
				// The manager is looked up from the block's game when the item is clicked, not
				// when the menu is built.
				FavoriteManager fm =
					GameWindows.get(thisBlock.getSnippet().getGame()).getGameFavorites();
				
				fm.addBlock(AstBlock.asCopy(thisBlock));
				parentSnippetDesigner(thisBlock).updateFavorites();

				if(gotoPalette)
				{
					parentSnippetDesigner(thisBlock).showGameFavorites();
				}
			});
			
			addFavorites.add(addGameFav);

			// Do not add support to the following categories
			// when the selected block is any of the following.
			if(!thisBlock.isCustom()
			&& !thisBlock.isBYOB()
			&& !thisBlock.isGameAttributeBlock())
			{
				addGlobalFav.addActionListener(e ->
				{
					FavoriteManager fm =
						GameWindows.get(thisBlock.getSnippet().getGame()).getGlobalFavorites();
					
					fm.addBlock(AstBlock.asCopy(thisBlock));
					parentSnippetDesigner(thisBlock).updateFavorites();
					
					if(gotoPalette)
					{
						parentSnippetDesigner(thisBlock).showGlobalFavorites();
					}
				});

				addFavorites.add(addGlobalFav);
				
				addPickerFav.addActionListener(e ->
				{
					FavoriteManager fm =
						GameWindows.get(thisBlock.getSnippet().getGame()).getPickerFavorites();
					
					fm.addBlock(AstBlock.asCopy(thisBlock));
					parentSnippetDesigner(thisBlock).updateFavorites();
					
					if(gotoPalette)
					{
						parentSnippetDesigner(thisBlock).showPickerFavorites();
					}
				});
				
				addFavorites.add(addPickerFav);	
			}
		}
		
		return addFavorites;
	}
	
	/**
	 * The walk stops at the first PaletteContainer, so a FavoritePalette above that container is
	 * never found.
	 */
	public static FavoritePalette parentFavoritePalette(Block b)
	{
		for(Component c = b.getParent();
			c != null && !(c instanceof PaletteContainer);
			c = c.getParent())
		{
			if(c instanceof FavoritePalette)
			{
				return (FavoritePalette)c;
			}
		}
		
		return null;
	}
	
	/**
	 * All MouseListener methods here are empty; the popup appears only when rightClickMenu is
	 * called.
	 */
	public void mouseReleased(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
}
