/*
 * Shows the scene's actors, terrain regions, regions and joints as a filterable, searchable list
 * beside the scene canvas, and keeps that list and the canvas selection in step. Each refresh
 * method rebuilds one category from the model's sorted lists, using forward maps from each
 * selection to its list item and reverse maps back again. The type menu sets the filter and the
 * search field sets the search text, and both trigger a full refresh. Picking an item selects it
 * on the canvas, while matchSelection and updateSelection carry canvas changes back into the list.
 * The list itself is built later on the event thread, so anything that reads it must run after
 * that queued task.
 */
package callera.sw.app.editors.scene.inventory;

import com.explodingpixels.macwidgets.SourceList;
import com.explodingpixels.macwidgets.SourceListCategory;
import com.explodingpixels.macwidgets.SourceListContextMenuProvider;
import com.explodingpixels.macwidgets.SourceListItem;
import com.explodingpixels.macwidgets.SourceListModel;
import com.explodingpixels.macwidgets.SourceListSelectionListener;
import com.jidesoft.swing.JidePopupMenu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import callera.app.comp.GroupToggleButton;
import callera.app.comp.HorizontalStrut;
import callera.app.comp.RoundedPanel;
import callera.app.comp.UI;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.core.util.gfx.ImageUtil;
import callera.sw.app.editors.scene.Designer;
import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.Tools;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.regions.TerrainRegionSelection;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.main.SW;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.sprite.EditableSprite;

/**
 * Serves as its own mouse listener for the type button, its own action listener for the filter
 * menu items and its own selection listener for the list.
 */
public class InventoryPane extends JPanel implements MouseListener, ActionListener, SourceListSelectionListener
{
	/**
	 * Every category title, filter value and menu label comes from this language pack. Filtering
	 * therefore compares translated strings.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	//========================================================================
	//                               Fields
	//========================================================================

	private String
		searchText,
		filter;

	/**
	 * The button's text always shows the active filter, and mouseClicked uses that text to leave
	 * the current choice out of the menu.
	 */
	private JButton typeDropButton;
	private SearchBar searchBar;
	private EditorSceneModel editorModel;

	private final Icon regionIcon = IconLoader.loadIcon("res/toolbox/region2.png");
	private final Icon terrainRegionIcon = IconLoader.loadIcon("res/toolbox/terrain_region.png");
	private final Icon jointIcon = IconLoader.loadIcon("res/toolbox/joints.png");
    private SourceListModel listModel;
    private SourceList sourceList;
    private SourceListContextMenuProvider menuProvider;

	/**
	 * Each refresh replaces these with new category objects, so only the current instances can be
	 * checked for with contains.
	 */
	private SourceListCategory actorCategory, regionCategory, jointCategory, terrainCategory;

	/**
	 * Layer folder items are thrown away and rebuilt on every refreshActors call. They therefore
	 * never keep child items from an earlier filter or search.
	 */
	private final HashMap<InteractiveLayerView, SourceListItem> layerItems = new HashMap<>();

	/**
	 * Selection-to-item maps for the four kinds. Items are created once, on the first refresh that
	 * sees a selection, and are reused until removeSelection or dispose drops them.
	 */
	private final HashMap<ActorSelection, SourceListItem> actorItems = new HashMap<>();
	private final HashMap<RegionSelection, SourceListItem> regionItems = new HashMap<>();
	private final HashMap<JointSelection, SourceListItem> jointItems = new HashMap<>();
	private final HashMap<TerrainRegionSelection, SourceListItem> terrainItems = new HashMap<>();

	/**
	 * Item-to-selection maps, kept in step with the forward maps. List events and context menus
	 * use them to find out which scene object, or which layer, an item stands for.
	 */
	private final HashMap<SourceListItem, ActorSelection> reverseActorItems = new HashMap<>();
	private final HashMap<SourceListItem, InteractiveLayerView> reverseLayerItems = new HashMap<>();
	private final HashMap<SourceListItem, RegionSelection> reverseRegionItems = new HashMap<>();
	private final HashMap<SourceListItem, JointSelection> reverseJointItems = new HashMap<>();
	private final HashMap<SourceListItem, TerrainRegionSelection> reverseTerrainItems = new HashMap<>();

	/**
	 * Registers with the model before the list exists. The list and its first refresh are queued
	 * on the event thread by createSourceList.
	 */
	public InventoryPane(EditorSceneModel editorModel)
	{
		this.editorModel = editorModel;
		editorModel.setInventory(this);
		// The filter starts as the translated "all" label, so all four categories are shown at
		// first.
		filter = lang.get("inventory.all");
		searchText = "";

		createSourceList();
		setLayout(new BorderLayout());

		add(createButtonBar(), BorderLayout.NORTH);
	}

	//========================================================================
	//                           Initialization
	//========================================================================

	//--------------------------------------------------------------------------
	// Method for creating context menu provider and source list tree structure
	//--------------------------------------------------------------------------
    public void createSourceList()
    {
    	// Categories and empty space get no menu because those methods return null. Actor items
    	// reuse the canvas edit menu, and every other item gets Remove and Edit entries.
    	menuProvider = new SourceListContextMenuProvider()
    	{
			@Override
			public JPopupMenu createContextMenu()
			{
				return null;
			}

			@Override
			public JPopupMenu createContextMenu(SourceListItem item)
			{
				if(item == null)
					return null;

				// The item is selected before the menu is built. For non-layer items, removeItem
				// deletes whatever the canvas selection controller holds rather than the item
				// passed in.
				sourceList.setSelectedItem(item);
				if(reverseActorItems.containsKey(item))
				{
					return editorModel.getCanvas().createEditPopupMenu();
				}
				else
				{
					JPopupMenu m = new JPopupMenu();
					JMenuItem menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.remove.item", new String[]{item.getText()}));
					m.add(menuItem);
					menuItem.addActionListener((e) -> removeItem(item));
					menuItem = new JMenuItem();
					menuItem.setText(lang.get("globals.edit.item", new String[]{item.getText()}));
					m.add(menuItem);
					// Edit switches the main page to the layer view for layer folders and to the
					// inspector for everything else.
					menuItem.addActionListener((e) ->
					{
						if(reverseLayerItems.containsKey(item))
						{
							editorModel.getCanvas().getMainPage().flipToLayer();
						}
						else
						{
							editorModel.getCanvas().getMainPage().flipToInspector();
						}
					});
					return m;
				}
			}

			@Override
			public JPopupMenu createContextMenu(SourceListCategory category)
			{
				return null;
			}
    	};

    	InventoryPane ref = this;
    	// The model, the list and its first fill are created in a later task on the event thread.
    	// Until it runs, listModel and sourceList are null, so refresh and the match/update
    	// methods must not run before it.
    	SwingUtilities.invokeLater(() ->
		{
			listModel = new SourceListModel();

			sourceList = UI.createSourceList(listModel);
			sourceList.getComponent().setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR));
			sourceList.addSourceListSelectionListener(ref);
			sourceList.setSourceListContextMenuProvider(menuProvider);
			add(sourceList.getComponent(), BorderLayout.CENTER);

			refresh();
		});
    }

	//--------------------------------------------------------------------------
	// Creation of initial view.
	//--------------------------------------------------------------------------
	public JComponent createButtonBar()
	{
		JPanel buttonBar = UI.createButtonPanel(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Theme.BORDER_COLOR),BorderFactory.createEmptyBorder()));
		// A preferred width of 1 leaves the width to the parent layout, while the height stays
		// fixed at 18 pixels.
		buttonBar.setPreferredSize(new Dimension(1, 18));

		//typeDropButton
		typeDropButton = new JButton();
		typeDropButton.setIcon(GroupToggleButton.CORNER);
		typeDropButton.setHorizontalTextPosition(SwingConstants.LEFT);
		typeDropButton.setHorizontalAlignment(SwingConstants.LEFT);
		typeDropButton.setText(lang.get("inventory.all"));
		typeDropButton.setToolTipText(lang.get("globals.filter"));
		typeDropButton.setIconTextGap(8);
		typeDropButton.setContentAreaFilled(false);
		typeDropButton.setBorderPainted(false);
		typeDropButton.addMouseListener(this);

		// Search Bar
		searchBar = new SearchBar();
		searchBar.setOpaque(false);
		searchBar.setBackground(Theme.LIGHT_BG_COLOR);

		buttonBar.add(typeDropButton);
		buttonBar.add(Box.createHorizontalStrut(2));
		buttonBar.add(new HorizontalStrut(24));
		buttonBar.add(Box.createHorizontalStrut(2));
		buttonBar.add(searchBar);
		buttonBar.add(Box.createHorizontalGlue());

		return buttonBar;
	}

    //========================================================================
    //                             Methods
    //========================================================================
    /**
	 * Rebuilds the list categories according to the current filter and
	 * search text.
	 */
	public void refresh()
	{
		// The rebuild runs later on the event thread, so calls from any thread are safe to queue
		// here. Each method removes and re-adds its own category, so running them in this order
		// keeps the categories in this order.
		SwingUtilities.invokeLater(() ->
		{
			refreshActors();
			refreshTerrains();
			refreshRegions();
			refreshJoints();
		});
	}

	/**
	 * Builds the actor category as layer folders, each holding that layer's actors that match the
	 * search. Folders left empty are removed, and the rest show their child count. Example: for
	 * layers L1 with actors "Tree" and "Rock" and L2 with "Rocket", a search of "Rock" leaves L1
	 * with Rock (count 1) and L2 with Rocket (count 1). With a search of "Tree", L2 is dropped.
	 */
	public void refreshActors()
	{
		// Layer maps are cleared first so that layers deleted from the model leave no stale
		// folders or reverse entries behind.
		layerItems.clear();
		reverseLayerItems.clear();
		if(listModel.getCategories().contains(actorCategory))
		{
			listModel.removeCategory(actorCategory);
		}

		boolean existsInModel = false;
		actorCategory = new SourceListCategory(lang.get("inventory.actors"));
		// When the filter excludes actors, the category is still built but never added. Items and
		// maps are kept current, so switching the filter back finds them ready.
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.actors")))
		{
			listModel.addCategory(actorCategory);
			existsInModel = true;
		}

		//Layer folder creation
		for(LayerView l : editorModel.getSortedLayers())
		{
			// Only interactive layers become folders. Actors on other layers have no folder, and
			// the null check below skips them.
			if(!(l instanceof InteractiveLayerView))
				continue;

			layerItems.put((InteractiveLayerView) l, new SourceListItem(l.getName()));
			reverseLayerItems.put(layerItems.get(l), (InteractiveLayerView) l);
			if(existsInModel)
			{
				listModel.addItemToCategory(layerItems.get(l), actorCategory);
			}
		}

		//Placing actor in layer folders
		for (ActorSelection actorSel : editorModel.getSortedActors())
		{
			// Actor items are created once and then reused. Name or icon changes after that arrive
			// through updateSelection, not through this loop.
			if(!actorItems.containsKey(actorSel))
			{
				actorItems.put(actorSel, createActorItem(actorSel.getActor()));
				reverseActorItems.put(actorItems.get(actorSel), actorSel);
			}

			// Placing inside layer folder only if it passes the filter and search.
			LayerView l = editorModel.getLayer(actorSel.getLayerID());
			// An actor is skipped when its layer ID resolves to no layer, when the category is
			// hidden, or when its current item text fails the search.
			if(l != null && existsInModel && searchMatch(actorItems.get(actorSel).getText()))
			{
				listModel.addItemToItem(actorItems.get(actorSel), layerItems.get(l));
			}
		}

		// This runs only when the category is shown, because folders are only added to the
		// category in that case.
		if(existsInModel)
		{
			for (SourceListItem item : layerItems.values())
			{
				if(item.getChildItems().isEmpty())
				{
					listModel.removeItemFromCategory(item, actorCategory);
				}
				else
				{
					// The counter counts only the actors that passed the search, not every actor
					// on the layer.
					item.setCounterValue(item.getChildItems().size());
				}
			}
		}
	}

	/**
	 * Rebuilds the region category as a flat list. Items are cached in regionItems across calls
	 * and added only when the category passes the filter and the region name passes the search.
	 */
	public void refreshRegions()
	{
		if(listModel.getCategories().contains(regionCategory))
		{
			listModel.removeCategory(regionCategory);
		}

		regionCategory = new SourceListCategory(lang.get("inventory.regions"));
		boolean existsInModel = false;
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.regions")))
		{
			listModel.addCategory(regionCategory);
			existsInModel = true;
		}

		for (RegionSelection regSel : editorModel.getSortedRegionSelections())
		{
			if(!regionItems.containsKey(regSel))
			{
				regionItems.put(regSel, new SourceListItem(regSel.getRegion().getName(), regionIcon));
				reverseRegionItems.put(regionItems.get(regSel), regSel);
			}

			if(existsInModel && searchMatch(regSel.getRegion().getName()))
			{
				listModel.addItemToCategory(regionItems.get(regSel), regionCategory);
			}
		}
	}

	/**
	 * Does the same as refreshRegions for joints, matching on the joint's name field.
	 */
	public void refreshJoints()
	{
		if(listModel.getCategories().contains(jointCategory))
		{
			listModel.removeCategory(jointCategory);
		}

		jointCategory = new SourceListCategory(lang.get("inventory.joints"));
		boolean existsInModel = false;
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.joints")))
		{
			listModel.addCategory(jointCategory);
			existsInModel = true;
		}

		for (JointSelection jointSel : editorModel.getSortedJointSelections())
		{
			if(!jointItems.containsKey(jointSel))
			{
				jointItems.put(jointSel, new SourceListItem(jointSel.getJoint().name, jointIcon));
				reverseJointItems.put(jointItems.get(jointSel), jointSel);
			}

			if(existsInModel && searchMatch(jointSel.getJoint().name))
			{
				listModel.addItemToCategory(jointItems.get(jointSel), jointCategory);
			}
		}
	}

	/**
	 * Does the same as refreshRegions for terrain regions, matching on the terrain region's name.
	 */
	public void refreshTerrains()
	{
		if(listModel.getCategories().contains(terrainCategory))
		{
			listModel.removeCategory(terrainCategory);
		}

		terrainCategory = new SourceListCategory(lang.get("inventory.terrains"));
		boolean existsInModel = false;
		if(filter.equals(lang.get("inventory.all")) || filter.equals(lang.get("inventory.terrains")))
		{
			listModel.addCategory(terrainCategory);
			existsInModel = true;
		}

		for (TerrainRegionSelection terrainSel : editorModel.getSortedTerrainRegionSelections())
		{
			if(!terrainItems.containsKey(terrainSel))
			{
				terrainItems.put(terrainSel, new SourceListItem(terrainSel.getTerrainRegion().getName(), terrainRegionIcon));
				reverseTerrainItems.put(terrainItems.get(terrainSel), terrainSel);
			}

			if(existsInModel && searchMatch(terrainSel.getTerrainRegion().getName()))
			{
				listModel.addItemToCategory(terrainItems.get(terrainSel), terrainCategory);
			}
		}
	}

	/**
	 * Drops both directions of the mapping for a removed scene object, then queues a refresh so
	 * its item leaves the list. If the selection was never mapped, the remove returns null and
	 * removing null from the reverse map changes nothing.
	 */
	public void removeSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{
			SourceListItem reverse = actorItems.remove(sel);
			reverseActorItems.remove(reverse);
			refresh();
		}
		else if(sel instanceof RegionSelection)
		{
			SourceListItem reverse = regionItems.remove(sel);
			reverseRegionItems.remove(reverse);
			refresh();
		}
		else if(sel instanceof JointSelection)
		{
			SourceListItem reverse = jointItems.remove(sel);
			reverseJointItems.remove(reverse);
			refresh();
		}
		else if(sel instanceof TerrainRegionSelection)
		{
			SourceListItem reverse = terrainItems.remove(sel);
			reverseTerrainItems.remove(reverse);
			refresh();
		}
	}

	/**
	 * Mirrors a canvas selection in the list, but only when its item is currently visible, meaning
	 * its category is present and the item is in it. Items hidden by the filter or the search
	 * leave the list selection as it was. A null selection clears the list selection.
	 */
	public void matchSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{
			SourceListItem layerItem = layerItems.get(editorModel.getLayer(sel.getLayerID()));
			SourceListItem actorItem = actorItems.get(sel);
			// Actors sit one level deeper, so both the layer folder and the actor inside it are
			// checked before the list scrolls to them.
			if(listModel.getCategories().contains(actorCategory) && actorCategory.containsItem(layerItem) && layerItem.containsItem(actorItem))
			{
				sourceList.scrollItemToVisible(actorItem);
				sourceList.setSelectedItem(actorItem);
			}
		}
		else if(sel instanceof RegionSelection)
		{
			SourceListItem regionItem = regionItems.get(sel);
			if(listModel.getCategories().contains(regionCategory) && regionCategory.containsItem(regionItem))
			{
				sourceList.scrollItemToVisible(regionItem);
				sourceList.setSelectedItem(regionItem);
			}
		}
		else if(sel instanceof JointSelection)
		{
			SourceListItem jointItem = jointItems.get(sel);
			if(listModel.getCategories().contains(jointCategory) && jointCategory.containsItem(jointItem))
			{
				sourceList.scrollItemToVisible(jointItem);
				sourceList.setSelectedItem(jointItem);
			}
		}
		else if(sel instanceof TerrainRegionSelection)
		{
			SourceListItem terrainItem = terrainItems.get(sel);
			if(listModel.getCategories().contains(terrainCategory) && terrainCategory.containsItem(terrainItem))
			{
				sourceList.scrollItemToVisible(terrainItem);
				sourceList.setSelectedItem(terrainItem);
			}
		}
		else if(sel == null)
		{
			sourceList.clearSelection();
		}
	}

	/**
	 * Pushes a renamed or changed scene object into its existing item. An item must already exist
	 * for sel, because the region, joint and terrain branches dereference the map lookup directly.
	 */
	public void updateSelection(Selection sel)
	{
		if(sel instanceof ActorSelection)
		{
			final ActorSelection aSel = (ActorSelection) sel;
			// The actor update is queued on the event thread and rebuilds the icon from the
			// current thumbnail and customized flag. The null check on the item covers actors
			// removed before the task runs.
			SwingUtilities.invokeLater(() ->
			{
				ActorInstance actorInst = aSel.getActor();
				EditableSprite actorSprite = actorInst.getActorType().getSprite();
				Icon icon = null;
				if(actorSprite != null)
				{
					Image img = actorSprite.getThumbnail();
					if(img != null)
						icon = createIcon(img, actorInst.isCustomized());
				}

				// With no sprite or no thumbnail, createIcon(null, ...) substitutes the warning
				// icon.
				if(icon == null)
					icon = createIcon(null, actorInst.isCustomized());

				SourceListItem item = actorItems.get(aSel);
				if(item != null)
				{
					item.setText(EditorSceneModel.getSelectionName(aSel));
					item.setIcon(icon);
				}
			});
		}
		else if(sel instanceof RegionSelection)
		{
			regionItems.get(sel).setText(EditorSceneModel.getSelectionName(sel));
		}
		else if(sel instanceof JointSelection)
		{
			jointItems.get(sel).setText(EditorSceneModel.getSelectionName(sel));
		}
		else if(sel instanceof TerrainRegionSelection)
		{
			terrainItems.get(sel).setText(EditorSceneModel.getSelectionName(sel));
		}
	}

	/**
	 * Updates layer name
	 */
	public void updateLayer(InteractiveLayerView l)
	{
		// The item must already exist for l. The new name only lasts until the next refreshActors,
		// which builds new folder items from l.getName().
		layerItems.get(l).setText(l.getName());
	}

	/**
	 * Compares given string to the search field and returns true if matched.
	 */
	public boolean searchMatch(String text)
	{
		// The match is a case-sensitive substring test against the trimmed search text, and an
		// empty search matches everything. Example: "ree" matches "Tree 2", but "tree" does not.
		return searchText.length() == 0 || text.contains(searchText);
	}

	/**
	 * Builds the item with a 16 by 16 icon made from the actor type's sprite thumbnail. It falls
	 * back to the warning icon when there is no sprite or no thumbnail.
	 */
	public SourceListItem createActorItem(ActorInstance actorInst)
	{
		EditableSprite actorSprite = actorInst.getActorType().getSprite();
		if(actorSprite != null)
		{
			Image thumb = actorSprite.getThumbnail();
			if(thumb != null)
			{
				return new SourceListItem(actorInst.getName(), createIcon(thumb, actorInst.isCustomized()));
			}
		}
		return new SourceListItem(actorInst.getName(), createIcon(null, actorInst.isCustomized()));
	}

	/**
	 * Layer folders are removed through the table by selecting and then deleting that layer. Every
	 * other item is removed by deleting the canvas's current selection.
	 */
	public void removeItem(SourceListItem item)
	{
		if(reverseLayerItems.containsKey(item))
		{
			InteractiveLayerView l = reverseLayerItems.get(item);
			editorModel.getTable().selectLayer(l.getID());
			editorModel.getTable().deleteLayer();
		}
		else
		{
			editorModel.getCanvas().getSelectionController().deleteSelection();
		}
	}

	/**
	 * Creates an icon representation of the given thumbnail, cached unless customized.
	 */
	public ImageIcon createIcon(Image img, boolean customized)
	{
		// A null image is replaced by the warning icon's image, so every item gets some icon.
		if(img == null)
			img = IconLoader.getWarningIcon().getImage();
		
		// Reuse the cached icon for this image if one exists. Customized icons are not cached.
		if(!customized && SW.get().getImageIconCache().containsKey(img))
		{
			return (ImageIcon) SW.get().getImageIconCache().get(img);
		}

		// The thumbnail is scaled toward 16 pixels and drawn at the top-left of a transparent 16
		// by 16 canvas. A customized actor gets the badge drawn from (8, 8), which is the
		// bottom-right quadrant.
		Image small = ImageUtil.downsize(img, 16);
		BufferedImage bufferedImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = bufferedImage.createGraphics();
		g.drawImage(small, 0, 0, null);
		if (customized)
		{
			g.drawImage(IconLoader.loadIcon("res/global/customized.png").getImage(), 8, 8, null);
		}
		g.dispose();

		ImageIcon icon = new ImageIcon(bufferedImage);
		// Only plain icons are cached, keyed by the source image. A badged icon is rebuilt on each
		// call so that it never replaces the plain one in the cache.
		if(!customized)
			SW.get().getImageIconCache().put(img, icon);
		return icon;
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Builds a new radio menu on each click that lists every filter except the current one,
		// then opens it just below the button. Each entry's action command is its translated
		// label, which actionPerformed stores as the filter.
		if(typeDropButton == e.getSource())
		{
			JidePopupMenu menu = new JidePopupMenu();
			ButtonGroup group = new ButtonGroup();
			JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem();
			if(!typeDropButton.getText().equals(lang.get("inventory.all")))
			{
				menuItem.setText(lang.get("inventory.all"));
				menuItem.setActionCommand(lang.get("inventory.all"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}

			if(!typeDropButton.getText().equals(lang.get("inventory.actors")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.actors"));
				menuItem.setActionCommand(lang.get("inventory.actors"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}

			if(!typeDropButton.getText().equals(lang.get("inventory.regions")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.regions"));
				menuItem.setActionCommand(lang.get("inventory.regions"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}

			if(!typeDropButton.getText().equals(lang.get("inventory.joints")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.joints"));
				menuItem.setActionCommand(lang.get("inventory.joints"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}

			if(!typeDropButton.getText().equals(lang.get("inventory.terrains")))
			{
				menuItem = new JRadioButtonMenuItem();
				menuItem.setText(lang.get("inventory.terrains"));
				menuItem.setActionCommand(lang.get("inventory.terrains"));
				menuItem.addActionListener(this);
				menu.add(menuItem);
				group.add(menuItem);
			}

			menu.show(typeDropButton, 0 , typeDropButton.getHeight());
		}
	}

	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
	@Override public void mousePressed(MouseEvent e) {}
	@Override public void mouseReleased(MouseEvent e) {}

	/**
	 * Applies the filter chosen from the type menu and rebuilds the list.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Only menu items change the filter. Every category is removed before the refresh so they
		// are re-added in the standard order, whatever was shown before.
		if(e.getSource() instanceof JMenuItem)
		{
			filter = e.getActionCommand();
			typeDropButton.setText(filter);
			while(!listModel.getCategories().isEmpty())
				listModel.removeCategoryAt(0);
			refresh();
		}
	}

	/**
	 * Frees the pane's references and detaches its listeners. After this call, any method that
	 * touches the model, the list or the button fails on a null field, so none may be called
	 * again.
	 */
	public void dispose()
	{
		removeAll();
		searchBar.dispose();

		layerItems.clear();
		regionItems.clear();
		terrainItems.clear();
		actorItems.clear();
		jointItems.clear();

		reverseActorItems.clear();
		reverseRegionItems.clear();
		reverseJointItems.clear();
		reverseTerrainItems.clear();

		typeDropButton.removeMouseListener(this);
		sourceList.removeSourceListSelectionListener(this);

		editorModel = null;
		actorCategory = regionCategory = terrainCategory = jointCategory = null;
		typeDropButton = null;
		sourceList = null;
		listModel = null;
	}

	/**
	 * Selects the matching scene object on the canvas, switches to the inspector, the select tool
	 * and the matching top-bar section, then scrolls the canvas to the object's bounds. Layer
	 * folders, and items whose selection is already selected, leave s null and change nothing.
	 */
	@Override
	public void sourceListItemSelected(SourceListItem item)
	{
		Designer d = editorModel.getCanvas();
		Selection s = null;
		if(reverseActorItems.containsKey(item) && !reverseActorItems.get(item).isSelected())
		{
			s = reverseActorItems.get(item);
			editorModel.getCanvas().getMainPage().flipToInspector();
			d.useTool(Tools.Tool.SELECT);
			d.getTopBar().switchToActorsAndTiles();
		}
		else if(reverseRegionItems.containsKey(item) && !reverseRegionItems.get(item).isSelected())
		{
			s = reverseRegionItems.get(item);
			editorModel.getCanvas().getMainPage().flipToInspector();
			d.useTool(Tools.Tool.SELECT);
			d.getTopBar().switchToRegions();
		}
		else if(reverseJointItems.containsKey(item) && !reverseJointItems.get(item).isSelected())
		{
			s = reverseJointItems.get(item);
			editorModel.getCanvas().getMainPage().flipToInspector();
			d.useTool(Tools.Tool.SELECT);
			d.getTopBar().switchToJoints();
		}
		else if(reverseTerrainItems.containsKey(item) && !reverseTerrainItems.get(item).isSelected())
		{
			s = reverseTerrainItems.get(item);
			editorModel.getCanvas().getMainPage().flipToInspector();
			d.useTool(Tools.Tool.SELECT);
			d.getTopBar().switchToTerrainRegions();
		}

		if(s != null)
		{
			// The current canvas selection is cleared first, so selecting from the list replaces
			// the selection instead of adding to it.
			d.getSelectionController().deselect();
			d.getSelectionController().select(s);
			editorModel.getCanvas().scrollRectToVisible(new Rectangle(s.getX(), s.getY(), s.getWidth(), s.getHeight()));
		}
	}

	/**
	 * Wraps a small rounded search field. Every text edit stores the trimmed text as the pane's
	 * search text and queues a full refresh.
	 */
	private final class SearchBar extends JPanel
	{
		private JTextField field;
		
		public SearchBar()
		{
			field = UI.createSearchField(5);
			field.getDocument().addDocumentListener(new DocumentListener()
			{
				@Override public void changedUpdate(DocumentEvent e) {}

				@Override public void insertUpdate(DocumentEvent e)
				{
					// Insertions and removals are handled the same way, because the whole field is
					// re-read each time.
					removeUpdate(e);
				}

				@Override public void removeUpdate(DocumentEvent e)
				{
					InventoryPane.this.searchText = SearchBar.this.field.getText().trim();
					refresh();
					// Focus is asked back for the field after each edit, so typing can go on while
					// the list is rebuilt.
					field.requestFocus();
				}
			});
			
			RoundedPanel roundedPanel = UI.createMiniSearchPanel(field, 12);
			UI.constrain(roundedPanel, new Dimension(150, 18));
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
			add(roundedPanel);
		}

		public void dispose()
		{
			removeAll();
			field = null;
		}
	}
}
