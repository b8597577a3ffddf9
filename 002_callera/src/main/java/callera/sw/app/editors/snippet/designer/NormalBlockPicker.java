/*
 * Builds the block designer's popup menus that offer value-returning blocks fitting one field's
 * attribute type, and applies the block the user picks. The constructor takes the target type from
 * the parent field, or uses the generic object type when there is no field. It then either fills
 * the given popup at once or hands createBlockPopup to a lazy menu as its loader. createBlockPopup
 * calls one build method per type; each lays out category submenus from tag arrays through
 * buildMenu and ActionBlockPicker.populateMenu, and caches those submenus per type in two maps so
 * a repeat call only refreshes the variable and favorites submenus. Each offered block is shown by
 * a MenuPanel, whose press handler writes the block into the field or places it as a new group at
 * (x, y).
 */
package callera.sw.app.editors.snippet.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.apache.commons.lang3.ArrayUtils;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GradientPanel;
import callera.app.comp.menus.DelayedMenu;
import callera.app.comp.menus.DelayedMenuContainer;
import callera.app.comp.menus.DelayedMenuItem;
import callera.app.comp.menus.DelayedMenuItemUI;
import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.menus.FilterableMenu;
import callera.app.comp.menus.LazyDelayedMenu;
import callera.app.io.IconLoader;
import callera.app.lnf.Fonts;
import callera.app.lnf.Gradient;
import callera.app.lnf.Theme;
import callera.core.SWC;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.design.field.FieldInputTypes;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.Variable;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.Field;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.block.PlainField;
import callera.sw.app.editors.snippet.designer.palette.FavoriteManager;
import callera.sw.core.lib.attribute.HaxeAttributeTypes;
import callera.sw.core.lib.attribute.SWAttributeTypes;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

/**
 * Contains the functionality for the smart picker of normal blocks
 *
 */

public class NormalBlockPicker {

	/**
	 * One language pack shared by all instances; every menu title and header text is looked up in
	 * it by key.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	/* contexual menus per type */
	private final HashMap<AttributeType, DelayedMenu[]> attributeContextMenus = new HashMap<>();
	/**
	 * Together with attributeContextMenus this is a per-picker cache. A missing key means the
	 * type's submenus are not built yet, so getOrDefault yields TRUE. The build methods store
	 * false after creating the type's array, and the shown code never stores true, so each type is
	 * built once per picker and later calls take the cached branch. Each type's array has a slot
	 * layout known only to that type's build method.
	 */
	private final HashMap<AttributeType, Boolean> rebuildContextMenus = new HashMap<>();
	/**
	 * The area the picker edits; its snippet, project and anchors feed every later lookup and
	 * insertion.
	 */
	private final InteractiveArea currArea;
	/**
	 * May be null. Build methods then leave out the local variables submenu, and
	 * generateAttributesMenus returns without doing anything.
	 */
	private final Snippet currSnippet;
	/**
	 * The source of variable types, definitions, snippet resources, the engine's icon locations
	 * and the favorites manager.
	 */
	private final Game currGame;
	/**
	 * This and currField are both null when the picker is opened without a parent field; MenuPanel
	 * then places a new group at (x, y) instead of filling a field.
	 */
	private final Block currBlock;
	private final Field currField;
	
	/**
	 * The return type the offered blocks must have. It picks the build method in createBlockPopup,
	 * and the variable and favorites filters accept it as well as each submenu's own type.
	 */
	private final AttributeType type;
	
	/**
	 * Where the new anchor is placed when a block is chosen without a field; unused when a field
	 * is filled.
	 */
	private final int x;
	private final int y;
	/**
	 * Only one of the two menus is used. With a lazy menu, createBlockPopup is registered as its
	 * loader and nothing is built now. Otherwise popupMenu is filled right away, so it must be
	 * non-null when lazyMenu is null.
	 */
	public NormalBlockPicker( final InteractiveArea area, DelayedPopupMenu popupMenu, LazyDelayedMenu lazyMenu, final  Field parentField, int x, int y)
	{
		
		currArea = area;
		currSnippet = currArea.getSnippet();
		// The cast assumes the area's project is a Game; any other project type throws
		// ClassCastException here.
		currGame = (Game) currArea.getProject();
		if(parentField != null) {
			currBlock = parentField.getParentBlock();
			currField = parentField;
			type = parentField.getAttributeType();
		} else {
			currBlock = null;
			currField = null;
			// Without a field the picker offers blocks of every value type, which createBlockPopup
			// handles in its OBJECT branch.
			type = HaxeAttributeTypes.OBJECT;
		}
		this.x = x;
		this.y = y;
		
		if(lazyMenu != null) {
			lazyMenu.setMenuLoader(this::createBlockPopup);
		} else {
			createBlockPopup(popupMenu);
		}
	
	}
	
	
	/**
	 * The intersection bound lets the same code fill a top-level popup or a DelayedMenu, as long
	 * as both provide add, addSeparator and addSpacing through DelayedMenuContainer. A type
	 * matched by none of the listed branches falls through to the variable-type search in the last
	 * else.
	 */
	public <MenuType extends JComponent & DelayedMenuContainer> void createBlockPopup(final MenuType popupMenu)
	{
		// Default popup border: a one-pixel frame plus 3 pixels of bottom padding. The OBJECT and
		// multi-subtype cases replace it to add 3 pixels at the top as well.
		popupMenu.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
		
		// NUMBER and INT share one menu. TEXT and the two reference types share the text menu,
		// which adds the name pickers only for the reference types.
		if(type == HaxeAttributeTypes.NUMBER || type == HaxeAttributeTypes.INT)
			buildNumberMenu(popupMenu);
		else if(type == HaxeAttributeTypes.TEXT || type == SWAttributeTypes.BEHAVIOR_REFERENCE || type == SWAttributeTypes.ATTRIBUTE_REFERENCE)
			buildTextMenu(popupMenu);
		else if (type == HaxeAttributeTypes.BOOLEAN)
			buildBooleanMenu(popupMenu);
		else if (type == HaxeAttributeTypes.LIST)
			buildListMenu(popupMenu);
		else if (type == HaxeAttributeTypes.MAP)
			buildMapMenu(popupMenu);
		else if (type == SWAttributeTypes.IMAGE)
			buildImageMenu(popupMenu);
		else if (type == SWAttributeTypes.IMAGE_INSTANCE)
			buildImageInstanceMenu(popupMenu);
		else if (type == SWAttributeTypes.ANIMATION)
			buildAnimationMenu(popupMenu);
		else if (type == SWAttributeTypes.FILTER)
			buildEffectMenu(popupMenu);
		else if (type == SWAttributeTypes.SHADER)
			buildShaderMenu(popupMenu);
		else if (type == SWAttributeTypes.SHAPE)
			buildShapeMenu(popupMenu);
		else if (type == SWAttributeTypes.COLLISION_SHAPE)
			buildCollisionShapeMenu(popupMenu);
		else if (type == HaxeAttributeTypes.OBJECT) {
			popupMenu.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(3, 0, 3, 0)));
			
			// The OBJECT case nests one submenu per value type. Each is filled by the same build
			// method used when that type is the target, so it shares that type's cache entry and
			// contents.
			DelayedMenu number = createMenu(HaxeAttributeTypes.NUMBER.getDisplayName());
			DelayedMenu text = createMenu(HaxeAttributeTypes.TEXT.getDisplayName());
			DelayedMenu bool = createMenu(HaxeAttributeTypes.BOOLEAN.getDisplayName());
			DelayedMenu list = createMenu(HaxeAttributeTypes.LIST.getDisplayName());
			DelayedMenu map =  createMenu(HaxeAttributeTypes.MAP.getDisplayName());
			DelayedMenu imageMenu = createMenu(SWAttributeTypes.IMAGE.getDisplayName());
			DelayedMenu imageInstanceMenu = createMenu(SWAttributeTypes.IMAGE_INSTANCE.getDisplayName());
			DelayedMenu shape = createMenu(SWAttributeTypes.SHAPE.getDisplayName());
			DelayedMenu anim = createMenu(SWAttributeTypes.ANIMATION.getDisplayName());
			DelayedMenu fx = createMenu(SWAttributeTypes.FILTER.getDisplayName());
			DelayedMenu other = createMenu(lang.get("globals.other"));
			
			popupMenu.add(number);
			popupMenu.add(text);
			popupMenu.add(bool);
			popupMenu.addSeparator();
			popupMenu.add(list);
			popupMenu.add(map);
			popupMenu.addSeparator();
			popupMenu.add(imageMenu);
			popupMenu.add(imageInstanceMenu);
			popupMenu.add(shape);
			popupMenu.addSeparator();
			popupMenu.add(anim);
			popupMenu.add(fx);
			popupMenu.addSeparator();
			popupMenu.add(other);
			
			// Each call also caches that type's category submenus, so a later call for the same
			// type within this picker takes the cached branch.
			buildNumberMenu(number);
			buildTextMenu(text);
			buildBooleanMenu(bool);
			buildListMenu(list);
			buildMapMenu(map);
			buildImageMenu(imageMenu);
			buildImageInstanceMenu(imageInstanceMenu);
			buildShapeMenu(shape);
			buildAnimationMenu(anim);
			buildEffectMenu(fx);
			
			// Tag arrays mix GradientPanel headers, block tag strings, null entries and glue
			// components. buildMenu passes them unchanged to ActionBlockPicker.populateMenu, which
			// decides where each is placed.
			Object[] tags = {
					createHeader(lang.get("cat.variables.get")), 
					"get-attribute",
					null,
					"scene-get-attribute",
					Box.createGlue(),
					createHeader(lang.get("cat.scene.objs.get")),
					"getatype",
					"getgroup",
					Box.createGlue(),
					createHeader(lang.get("globals.other")), 
					"get-item", 
					"region",
					"actor-get-prop",
					"scenebyname",
					"code-short",
					"null",
					null
				};
				
				// The three-argument buildMenu always lays out two columns and never refreshes.
				buildMenu(popupMenu, other, tags);
		} else {
			/* Find sub types */
			final ArrayList<AttributeType> subTypes = new ArrayList<>();
			// The target type goes in first, so it stays at index 0. Every game variable type for
			// which isHxSuperclass(type) returns true is then appended in iteration order.
			subTypes.add(type);
			
			for(final AttributeType at : currGame.getAttributeTypes().getVariableTypes())
				if(at.isHxSuperclass(type))
					subTypes.add(at);
			
			
			// If at least one variable type matched, each collected type gets its own submenu. For
			// example, two matches give three submenus, with the target type first. With no match,
			// the generic menu fills the popup directly.
			if(subTypes.size() > 1) {
				popupMenu.setBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(3, 0, 3, 0)));
				
				/* Create a menu for each sub type */
				for(AttributeType subType : subTypes) {
					final DelayedMenu typeMenu = createMenu(subType.getDisplayName());
					popupMenu.add(typeMenu);
					// Each subtype's generic menu has its own cache entry keyed by that subtype.
					buildGenericMenu(typeMenu, subType);
				}
			} else {
				buildGenericMenu(popupMenu, type);
			}
		
		}
	}
	
	
	/**
	 * Section header placed at the start of a group in a tag array.
	 */
	private static GradientPanel createHeader(final String title)
	{
		return new GradientPanel(title, FlatPaintPanel.BUTTON_BAR, Theme.BORDER_COLOR, 19);
	}
	
	/**
	 * Plain submenu without an icon, used for the OBJECT and subtype entries; its popup gets a
	 * frame plus 3 pixels of bottom padding.
	 */
	private DelayedMenu createMenu(final String title)
	{
		final DelayedMenu menu = new DelayedMenu(title);
		menu.setPopupBorder(new CompoundBorder(new MatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR), new EmptyBorder(0, 0, 3, 0)));
		return menu;
	}
	
	
	/**
	 * Category submenu whose icon is resolved through the engine's block icon location for the
	 * given key. Its popup border leaves out the top edge.
	 */
	private DelayedMenu createMenu(final String title, final String icon)
	{
		final DelayedMenu menu = new DelayedMenu(title);
		menu.setIcon(IconLoader.loadLocalIcon(currGame.getEngine().getBlockIconsLocation(icon)));
		menu.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		return menu;
	}
	
	/**
	 * Filterable variant used for the behavior and attribute name pickers. Unlike createMenu, it
	 * sets no popup border.
	 */
	private <E> FilterableMenu.DelayedFilterableMenu<E> createFilterableMenu(final String title, final String icon)
	{
		FilterableMenu.DelayedFilterableMenu<E> menu = new FilterableMenu.DelayedFilterableMenu<>(title);
		menu.setIcon(IconLoader.loadLocalIcon(currGame.getEngine().getBlockIconsLocation(icon)));
		return menu;
	}

	/**
	 * Slots: 0 arithmetic, 1 further arithmetic, 2 controls, 3 actor, 4 scene, 5 local variables,
	 * 6 game variables, 7 web, 8 mobile, 9 text, 10 other, 11 favorites. The first call builds and
	 * caches all twelve. Later calls regenerate slots 5, 6 and 11, whose items come from current
	 * definitions and favorites, and re-add the cached submenus in the same order.
	 */
	private <MenuType extends JComponent & DelayedMenuContainer> void buildNumberMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = HaxeAttributeTypes.NUMBER;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		// The header is created anew on each call while the submenus are reused; adding a Swing
		// component to a new container removes it from its previous one.
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			// The refresh runs before the cached submenus are re-added, so their regenerated items
			// are in place. The local variables refresh does nothing when there is no snippet.
			generateAttAndGameAttMenus(parentMenu, typeMenu[5], typeMenu[6], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[11], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.add(typeMenu[1]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[2]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			parentMenu.add(typeMenu[4]);
			parentMenu.addSeparator();
			// The local variables entry stays hidden without a snippet, the same as in the build
			// path below.
			if(currSnippet != null)
				parentMenu.add(typeMenu[5]);
			parentMenu.add(typeMenu[6]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[7]);
			parentMenu.add(typeMenu[8]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[9]);
			parentMenu.add(typeMenu[10]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[11]);
			return;
		}
		
		// Marks the type as built before any submenu is filled.
		rebuildContextMenus.put(menuType, false);
		// Stores the new array and keeps the same reference locally, so the slot assignments below
		// fill the cached array.
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[12]);
		
		DelayedMenu math = createMenu(lang.get("cat.numbers.arith"), "events/attributes");
		DelayedMenu math2 = createMenu(lang.get("cat.numbers.arith2"), "events/attributes");
		DelayedMenu input = createMenu(lang.get("cat.controls"), "mouse-select");
		DelayedMenu actor = createMenu(lang.get("att.type.actor"), "events/actor");
		DelayedMenu scene = createMenu(lang.get("att.type.scene"), "scene");
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu gatts = createMenu( lang.get("cat.variables.game"), "events/att-bool");
		DelayedMenu web = createMenu( lang.get("globals.web"), "web");
		DelayedMenu mobile = createMenu(lang.get("globals.mobile"), "mobile");
		DelayedMenu text = createMenu(lang.get("att.type.text"), "font");
		DelayedMenu misc = createMenu( lang.get("globals.other"), "create");
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = math;
		typeMenu[1] = math2;
		typeMenu[2] = input;
		typeMenu[3] = actor;
		typeMenu[4] = scene;
		typeMenu[5] = atts;
		typeMenu[6] = gatts;
		typeMenu[7] = web;
		typeMenu[8] = mobile;
		typeMenu[9] = text;
		typeMenu[10] = misc;
		typeMenu[11] = favs;
		
		
		// This add order must stay in step with the cached branch above, which rebuilds the same
		// layout from the stored slots.
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.add(typeMenu[1]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[2]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		parentMenu.add(typeMenu[4]);
		parentMenu.addSeparator();
		if (currSnippet != null)
			parentMenu.add(typeMenu[5]);
		parentMenu.add(typeMenu[6]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[7]);
		parentMenu.add(typeMenu[8]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[9]);
		parentMenu.add(typeMenu[10]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[11]);
		
		
		Object[] tags = {
			createHeader(lang.get("cat.numbers.arith.arith")), 
			"plus",
			"minus",
			"times",
			"div",
			"mod",
			"neg",
			createHeader(lang.get("cat.numbers.arith.oper")), 
			"randint",
			"random",
			"roundnew",
			"abs",
			"minmax",
			null,
			Box.createGlue(),
			createHeader(lang.get("cat.numbers.expt.expt")), 
			"sqrt",
			"pow"
		};
		
		// Static category submenus are filled once here; the cached branch never rebuilds them.
		buildMenu(parentMenu, math, tags);
		
		tags = new Object[]{
			createHeader(lang.get("cat.numbers.trig.func")), 
			"pi",
			"to-degreesradians",
			"trig-master",
			"atan2",
			Box.createGlue(),
			createHeader(lang.get("cat.numbers.expt.log")), 
			"e",
			"lnexp",
			Box.createGlue(),
			createHeader(lang.get("globals.other")), 
			"as-number",
			null
		};
		buildMenu(parentMenu, math2, tags);
		
		tags = new Object[]{
			createHeader(lang.get("cat.controls.mouse")), 
			"mousexy",
			null,
			Box.createGlue(),
			createHeader(lang.get("cat.controls.mobile.accel")), 
			"accelerometer",
			null,
		};
		buildMenu(parentMenu, input, tags);
		
		tags = new Object[]{
			createHeader(lang.get("globals.basics")), 
			"get-xy",
			"get-wh",
			"getdir",
			"getlayer",
			"zindex",
			"actorswithinlayer2",
			Box.createGlue(),
			createHeader(lang.get("cat.actor.move.speed")), 
			"get-dxy",
			"getangvel",
			Box.createGlue(),
			createHeader(lang.get("cat.actor.draw.anim")), 
			"get-frame",
			"get-num-frames",
			Box.createGlue(),
			createHeader(lang.get("cat.actor.props.props")), 
			"get-fric-bounce",
			"get-opacity",
		};
		
		buildMenu(parentMenu, actor, tags);
		
		tags = new Object[]{
			createHeader(lang.get("globals.basics")), 
			"screen-xy",
			"screen-wh",
			"safe-area-insets",
			"scene-wh",
			"tile-wh",
			Box.createGlue(),
			createHeader(lang.get("cat.scene.region")), 
			"get-region-pos",
			"get-region-size",
			Box.createGlue(),
			createHeader(lang.get("cat.scene.view.layers")), 
			"numlayers",
			"get-layer-order",
			Box.createGlue(),
			createHeader(lang.get("cat.actor.move.phys")), 
			"grav-xy",
			null,
		};
		buildMenu(parentMenu, scene, tags);
		
		tags = new Object[]{
			createHeader(lang.get("globals.basics")), 
			"str-length",
			null,
			Box.createGlue(),
			createHeader(lang.get("globals.size")), 
			"get-font-width",
			"get-font-width2-new",
			"get-font-height",
			"get-font-height2-new",
		};
		
		buildMenu(parentMenu, text, tags);
		
		tags = new Object[]{
			createHeader(HaxeAttributeTypes.LIST.getDisplayName()), 
			"length-list",
			"position-of-item",
			null,
			"get-position-channel",
			"get-length-channel",
			"get-length-sound",
			"text-to-sound",
			"image-get-props",
			"image-get-z",
			Box.createGlue(),
			createHeader(lang.get("cat.flow.adv.cons")), 
			"engine-scale",
			"stepsize",
			null,
		};
		buildMenu(parentMenu, misc, tags);
		
		// The variable and favorites submenus are filled last with refresh false, so their popups
		// get a fresh GridBagLayout.
		generateAttAndGameAttMenus(parentMenu, atts, gatts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);
	}
	
	/**
	 * Slots: 0 basics, 1 local variables, 2 game variables, 3 web, 4 mobile, 5 attribute name
	 * picker, 6 behavior name picker, 7 favorites. Slots 5 and 6 are created every time but added
	 * only for reference targets.
	 */
	private <MenuType extends JComponent & DelayedMenuContainer> void buildTextMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = HaxeAttributeTypes.TEXT;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttAndGameAttMenus(parentMenu, typeMenu[1], typeMenu[2], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[7], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
			if (currSnippet != null)
				parentMenu.add(typeMenu[1]);
			parentMenu.add(typeMenu[2]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			parentMenu.add(typeMenu[4]);
			// The name pickers depend on the fields of the block that holds the target field. A
			// block with both a behavior and an attribute reference field gets the nested
			// snippet-then-variable picker. A behavior field alone gets the snippet picker. An
			// attribute field alone gets neither.
			if (type == SWAttributeTypes.BEHAVIOR_REFERENCE || type == SWAttributeTypes.ATTRIBUTE_REFERENCE) {
				boolean hasAtt = getAttributeNameField(currBlock) != null;
				boolean hasBhv = getBehaviorNameField(currBlock) != null;
				if (hasBhv && hasAtt) {
					parentMenu.addSeparator();
					FilterableMenu.DelayedFilterableMenu<Snippet> menu =
							(FilterableMenu.DelayedFilterableMenu<Snippet>)typeMenu[5];
					parentMenu.add(menu);
					// The picker's items are regenerated on every call, so they list the game's
					// snippets as they are at that moment.
					generateAttNameMenus(menu);
				} else if (hasBhv) {
					parentMenu.addSeparator();
					parentMenu.add(typeMenu[6]);
					generateBehaviorNameMenus(typeMenu[6]);
				}
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[7]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[8]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu gatts = createMenu( lang.get("cat.variables.game"), "events/att-bool");
		DelayedMenu web = createMenu(lang.get("globals.web"), "web");
		DelayedMenu mobile = createMenu(lang.get("globals.mobile"), "mobile");
		
		FilterableMenu.DelayedFilterableMenu<Snippet> menu = createFilterableMenu(lang.get("cat.variables.attnames"), "console");
		
		// Stored as a plain DelayedMenu because generateBehaviorNameMenus only needs add and
		// removeAll on it.
		DelayedMenu behaviors = createFilterableMenu(lang.get("cat.variables.behaviornames"), "console");
		
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = gatts;
		typeMenu[3] = web;
		typeMenu[4] = mobile;
		typeMenu[5] = menu;
		typeMenu[6] = behaviors;
		typeMenu[7] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.addSeparator();
		if (currSnippet != null)
			parentMenu.add(typeMenu[1]);
		parentMenu.add(typeMenu[2]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		parentMenu.add(typeMenu[4]);
		// Same choice as in the cached branch. currBlock is non-null here because a reference type
		// only arises from a parent field.
		if (type == SWAttributeTypes.BEHAVIOR_REFERENCE || type == SWAttributeTypes.ATTRIBUTE_REFERENCE) {
			boolean hasAtt = getAttributeNameField(currBlock) != null;
			boolean hasBhv = getBehaviorNameField(currBlock) != null;
			if (hasBhv && hasAtt) {
				parentMenu.addSeparator();
				parentMenu.add(menu);
				generateAttNameMenus(menu);
			} else if (hasBhv) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[6]);
				generateBehaviorNameMenus(typeMenu[6]);
			}
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[7]);
		
		Object[] tags = {
			createHeader(lang.get("cat.text.oper")), 
			"str-combine",
			"str-trim",
			"str-toupperlower",
			null,
			Box.createGlue(),
			createHeader(lang.get("cat.text.find")), 
			"str-replace",
			"str-substring",
			"str-char-at",
			null,
			Box.createGlue(),
			createHeader(lang.get("globals.other")), 
			"tostring",
			"str-emptystring",
			"str-space",
			"scenename",
			"image-to-text",
			null,
		};
		
		buildMenu(parentMenu, common, tags);
		
		generateAttAndGameAttMenus(parentMenu, atts, gatts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);
	}
	
	/**
	 * Slots: 0 comparison, 1 controls, 2 basics, 3 actor, 4 scene state, 5 local variables, 6 game
	 * variables, 7 web, 8 mobile, 9 favorites.
	 */
	private <MenuType extends JComponent & DelayedMenuContainer> void buildBooleanMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = HaxeAttributeTypes.BOOLEAN;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttAndGameAttMenus(parentMenu, typeMenu[5], typeMenu[6], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[9], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
			parentMenu.add(typeMenu[2]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			parentMenu.add(typeMenu[4]);
			parentMenu.addSeparator();
			if(currSnippet != null)
				parentMenu.add(typeMenu[5]);
			parentMenu.add(typeMenu[6]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[7]);
			parentMenu.add(typeMenu[8]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[9]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[10]);
		
		DelayedMenu comparison = createMenu(lang.get("cat.text.comp"), "events/att-any");
		DelayedMenu input = createMenu(lang.get("cat.controls"), "mouse-select");
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu actor = createMenu(lang.get("att.type.actor"), "events/actor");
		DelayedMenu scene = createMenu(lang.get("cat.scene.switch"), "scene");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu gatts = createMenu(lang.get("cat.variables.game"), "events/att-bool");
		
		DelayedMenu web = createMenu(lang.get("globals.web"), "web");
		DelayedMenu mobile = createMenu(lang.get("globals.mobile"), "mobile");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = comparison;
		typeMenu[1] = input;
		typeMenu[2] = common;
		typeMenu[3] = actor;
		typeMenu[4] = scene;
		typeMenu[5] = atts;
		typeMenu[6] = gatts;
		typeMenu[7] = web;
		typeMenu[8] = mobile;
		typeMenu[9] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[1]);
		parentMenu.add(typeMenu[2]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		parentMenu.add(typeMenu[4]);
		parentMenu.addSeparator();
		if(currSnippet != null)
			parentMenu.add(typeMenu[5]);
		parentMenu.add(typeMenu[6]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[7]);
		parentMenu.add(typeMenu[8]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[9]);
		
		Object[] tags = {
			createHeader(lang.get("cat.flow.cond.bool")), 
			"true",
			"false",
			Box.createGlue(),
			createHeader(lang.get("cat.flow.cond.equ")), 
			"eq",
			"noteq",
			Box.createGlue(),
			createHeader(lang.get("cat.flow.cond.ops")), 
			"and",
			"or",
			"not",
			null,
			Box.createGlue(),
			createHeader(lang.get("cat.flow.cond.inequ")), 
			"less",
			"lesseq",
			"more",
			"moreeq",
		};
		
		buildMenu(parentMenu, comparison, tags);
		
		tags = new Object[]{
			createHeader(lang.get("cat.controls.mouse")), 
			"mousestate",
			"amousestate",
			Box.createGlue(),
			createHeader(lang.get("cat.controls.key")), 
			"keystate",
			"is-special-down",
			"keycode",
			Box.createGlue(),
			createHeader(lang.get("cat.controls.mobile.touch")), 
			"swipe-detect",
			null,
		};
		buildMenu(parentMenu, input, tags);
		
		tags = new Object[]{
			createHeader(lang.get("cat.flow.adv.plaf")), 
			"is-platform",
			"is-device2",
			Box.createGlue(),
			createHeader(lang.get("att.type.list")), 
			"is-empty",
			"contains-item",
			Box.createGlue(),
			createHeader(lang.get("att.type.text")), 
			"str-beforeafter",
			"str-empty",
			Box.createGlue(),
			createHeader(lang.get("globals.other")), 
			"value",
			"as-boolean"
		};
		buildMenu(parentMenu, common, tags);
		
		tags = new Object[]{
			createHeader(lang.get("att.type.scene")), 
			"is-in-region",
			"isonscreen",
			Box.createGlue(),
			createHeader(lang.get("globals.status")), 
			"isalive",
			"is-anim",
			Box.createGlue(),
			createHeader(lang.get("cat.collision")), 
			"collision-top",
			"collision-left",
			"collision-bottom",
			"collision-right"
		};
		buildMenu(parentMenu, actor, tags);
		
		tags = new Object[]{
			createHeader(lang.get("globals.status")),
			"is-paused",
			"is-transitioning",
			null,
		};
		
		buildMenu(parentMenu, scene, tags);
		
		generateAttAndGameAttMenus(parentMenu, atts, gatts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);
	}
	
	/**
	 * Slots: 0 basics, 1 local variables, 2 game variables, 3 favorites. The map menu below uses
	 * the same layout with its own tags.
	 */
	private <MenuType extends JComponent & DelayedMenuContainer> void buildListMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = HaxeAttributeTypes.LIST;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttAndGameAttMenus(parentMenu, typeMenu[1], typeMenu[2], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[3], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
			if(currSnippet != null)
				parentMenu.add(typeMenu[1]);
			parentMenu.add(typeMenu[2]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[4]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu gatts = createMenu(lang.get("cat.variables.game"), "events/att-bool");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = gatts;
		typeMenu[3] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.addSeparator();
		if(currSnippet != null)
			parentMenu.add(typeMenu[1]);
		parentMenu.add(typeMenu[2]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		
		Object[] tags = {
				createHeader(lang.get("cat.variables.lists.create")),
				"create-list",
				"copy-list",
				Box.createGlue(),
				createHeader(lang.get("cat.text.split")), 
				"str-split-space",
				"str-split"
			};
		
		buildMenu(parentMenu, common, tags);
		
		generateAttAndGameAttMenus(parentMenu, atts, gatts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildMapMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = HaxeAttributeTypes.MAP;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttAndGameAttMenus(parentMenu, typeMenu[1], typeMenu[2], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[3], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
			if(currSnippet != null)
				parentMenu.add(typeMenu[1]);
			parentMenu.add(typeMenu[2]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[4]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu gatts = createMenu(lang.get("cat.variables.game"), "events/att-bool");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = gatts;
		typeMenu[3] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.addSeparator();
		if(currSnippet != null)
			parentMenu.add(typeMenu[1]);
		parentMenu.add(typeMenu[2]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		
		Object[] tags = {
				createHeader(lang.get("cat.variables.lists.create")),
				"create-map",
				"copy-map"
			};
		
		buildMenu(parentMenu, common, tags);
		
		generateAttAndGameAttMenus(parentMenu, atts, gatts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);
	}

	private <MenuType extends JComponent & DelayedMenuContainer> void buildImageMenu(final MenuType parentMenu)
	{
		// Create
		// Create from Text
		// Create from File
		// Take Screenshot
		final AttributeType menuType = SWAttributeTypes.IMAGE;
		// Slots: 0 basics, 1 local variables, 2 favorites. There is no game-variable submenu, and
		// the separator before local variables is dropped along with it when there is no snippet.
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[2], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[2]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[3]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[2]);
		
		Object[] tags = {
			createHeader(lang.get("cat.image.create")), 
			"image-create",
			"image-copy",
			"image-screen",
			"image-actor",
			"image-file",
			"image-subimage",
			"image-resize",
			"image-from-text",
			Box.createGlue()
		};
		
		buildMenu(parentMenu, common, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);		
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildImageInstanceMenu(final MenuType parentMenu)
	{
		// Same three-slot layout and snippet rule as the image menu, with its own cache entry and
		// tags.
		final AttributeType menuType = SWAttributeTypes.IMAGE_INSTANCE;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[2], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[2]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[3]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(common);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(atts);
		}
		parentMenu.addSeparator();
		parentMenu.add(favs);
		
		Object[] tags = {
			createHeader(lang.get("cat.image.display")), 
			"image-inst-create",
			null,
			Box.createGlue()
		};

		buildMenu(parentMenu, common, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);		
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildAnimationMenu(final MenuType parentMenu)
	{
		// Slots used: 0 basics, 1 local variables, 3 favorites. Both branches read only these, and
		// slot 2 is left unassigned.
		final AttributeType menuType = SWAttributeTypes.ANIMATION;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[3], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[4]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[3] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		
		Object[] tags = {
			createHeader(lang.get("cat.actor.draw.anims")), 
			"getanim",
		};
	
		buildMenu(parentMenu, common, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildEffectMenu(final MenuType parentMenu)
	{
		// Slots used: 0 basics and 3 favorites. There is no variables submenu, so the cached
		// branch refreshes favorites alone.
		final AttributeType menuType = SWAttributeTypes.FILTER;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateFavoritesMenu(parentMenu, typeMenu[3], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[4]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = common;
		typeMenu[3] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);

		Object[] tags = {
			createHeader(lang.get("att.type.colors")), 
			"filter-tint",
			null,
			"filter-hsb",
			null,
			"filter-sat",
			null,
			"filter-bright",
			null,
			Box.createGlue(),
			createHeader(lang.get("cat.graphics.filter")), 
			"filter-grayscale",
			null,
			"filter-negative",
			null,
			"filter-sepia",
			null,
		};
		
		buildMenu(parentMenu, common, tags);
		
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildShaderMenu(final MenuType parentMenu)
	{
		final AttributeType menuType = SWAttributeTypes.SHADER;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[4], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[3]);
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[4]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		// Slot 2 is never filled. The cached branch reads slots 0, 1, 3 and 4, so favorites live at
		// slot 4 for this type.
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[5]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		// Second category submenu, listing the ready-made shader blocks; it is stored at slot 3.
		DelayedMenu allShaders = createMenu(lang.get("cat.scene.shaders"), "draw");
		
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[3] = allShaders;
		typeMenu[4] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[3]);
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[4]);
		
		Object[] tags = {
			createHeader(lang.get("globals.basics")), 
			"shader-combine",
			null,
			"shader-combine3",
			null,
			"shader-combine4",
			null,
			"shader-file",
			null,
			"shader-text",
			null,
		};
		
		buildMenu(parentMenu, common, tags);
		
		tags = new Object[]{
			createHeader(lang.get("cat.scene.shaders")), 
			"shader-hue",
			"shader-csb",
			"shader-tint",
			"shader-filters",
			"shader-blur",
			"shader-sharpen",
			"shader-bloom",
			"shader-grain",
			"shader-scanline",
			null,
		};
		
		buildMenu(parentMenu, allShaders, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}

	private <MenuType extends JComponent & DelayedMenuContainer> void buildShapeMenu(final MenuType parentMenu)
	{
		// Three-slot layout as in the image menu: 0 basics, 1 local variables, 2 favorites.
		final AttributeType menuType = SWAttributeTypes.SHAPE;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[2], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[2]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[3]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[2]);
		
		Object[] tags = {
			createHeader(lang.get("cat.shape.create")), 
			"new-shape",
			Box.createGlue()
		};
		buildMenu(parentMenu, common, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}
	
	private <MenuType extends JComponent & DelayedMenuContainer> void buildCollisionShapeMenu(final MenuType parentMenu)
	{
		// Same three-slot layout as the shape menu, with its own cache entry and a single tag.
		final AttributeType menuType = SWAttributeTypes.COLLISION_SHAPE;
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[1], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[2], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			parentMenu.add(typeMenu[0]);
			if(currSnippet != null) {
				parentMenu.addSeparator();
				parentMenu.add(typeMenu[1]);
			}
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[2]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[3]);
		
		DelayedMenu common = createMenu(lang.get("globals.basics"), "create");
		DelayedMenu atts = createMenu(lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu(lang.get("cat.fav"), "picker/favorite");
		
		typeMenu[0] = common;
		typeMenu[1] = atts;
		typeMenu[2] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		parentMenu.add(typeMenu[0]);
		if(currSnippet != null) {
			parentMenu.addSeparator();
			parentMenu.add(typeMenu[1]);
		}
		parentMenu.addSeparator();
		parentMenu.add(typeMenu[2]);
		
		Object[] tags = {
			createHeader(lang.get("globals.basics")), 
			"shape-last-added",
			null,
		};
		buildMenu(parentMenu, common, tags);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}
	
	/**
	 * Used for types with no dedicated menu. Slots: 0 local variables, 1 favorites; the array has
	 * a third slot that is never assigned. Without a snippet only the header and favorites appear.
	 */
	private <MenuType extends JComponent & DelayedMenuContainer> void buildGenericMenu(final MenuType parentMenu, final AttributeType menuType)
	{
		DelayedMenu[] typeMenu = attributeContextMenus.get(menuType);
		boolean rebuildMenu = rebuildContextMenus.getOrDefault(menuType, Boolean.TRUE);
		final HeaderMenuItem title =	new HeaderMenuItem(menuType.getDisplayName());
		
		if(!rebuildMenu) {
			generateAttributesMenus(parentMenu, typeMenu[0], menuType, true);
			generateFavoritesMenu(parentMenu, typeMenu[1], menuType, true);
			parentMenu.add(title);
			parentMenu.addSpacing(2);
			if(currSnippet != null) {
				parentMenu.add(typeMenu[0]);
				parentMenu.addSeparator();
			}
			parentMenu.add(typeMenu[1]);
			return;
		}
		
		rebuildContextMenus.put(menuType, false);
		attributeContextMenus.put(menuType, typeMenu = new DelayedMenu[3]);
		
		DelayedMenu atts = createMenu( lang.get("cat.variables"), "vars");
		DelayedMenu favs = createMenu( lang.get("cat.fav"), "picker/favorite"); 
		
		typeMenu[0] = atts;
		typeMenu[1] = favs;
		
		parentMenu.add(title);
		parentMenu.addSpacing(2);
		if(currSnippet != null) {
			parentMenu.add(typeMenu[0]);
			parentMenu.addSeparator();
		}
		parentMenu.add(typeMenu[1]);
		
		generateAttributesMenus(parentMenu, atts, menuType, false);
		generateFavoritesMenu(parentMenu, favs, menuType, false);	
	}
	
	
	private void generateAttNameMenus(final FilterableMenu.DelayedFilterableMenu<Snippet> atts) {
		
		// Clears earlier contents so the filterable menu added at the end is the only child.
		atts.removeAll();
	
		final FilterableMenu<Snippet> snippetMenu = atts.getFilterableMenu();
		// Snippets are listed by their informative name, with false passed as its argument.
		snippetMenu.setTextProvider(snip -> snip.getNiceNameInformative(false));
		// Each snippet entry gets a child menu of its variables. Choosing a variable writes the
		// snippet name into the block's behavior reference field and the variable name into its
		// attribute reference field. Each write happens only when that field's component is a
		// PlainField.
		snippetMenu.setChildFilterable(
				(fm, snippet) -> {
					FilterableMenu<Variable> filterableMenu = fm;
					filterableMenu.setTextProvider(Variable::getDisplayName);
					filterableMenu.setMenuItemAction(
							selectedVariable -> {
							/* Update behaviorNameField value, use behaviorNameComponent to update that*/
							JComponent behaviorNameComponent = getBehaviorNameField(currBlock).getComponent(); 
							if(behaviorNameComponent instanceof PlainField pf) {
								pf.setText(snippet.getName());
							}
							/* Update attributeNameField value, use attributeNameComponent to update that*/
							JComponent attributeNameComponent = getAttributeNameField(currBlock).getComponent();
							if(attributeNameComponent instanceof PlainField pf) {
								pf.setText(selectedVariable.getName());
							}
						}
					);
				// The child menu is emptied before it is refilled from snippet.getVariables(), so
				// refilling does not duplicate entries.
				filterableMenu.clearMenu();	
				for (Variable v : snippet.getVariables().values()) {
					filterableMenu.addToMenu(v);
				}
			}
		);
		
		// The root list is emptied and then refilled with every Snippet resource of the game.
		snippetMenu.clearMenu();
		for (Snippet s : currGame.getResources(Snippet.class)) {
			snippetMenu.addToMenu(s);
		}
		atts.add(snippetMenu);
	}
	
	private void generateBehaviorNameMenus(final DelayedMenu atts) {
		atts.removeAll();
	
		// A new FilterableMenu is created on each call; removeAll above drops the previous one.
		final FilterableMenu<Snippet> snippetMenu = new FilterableMenu<>();
		snippetMenu.setTextProvider(snip -> snip.getNiceNameInformative(false));
		// Picking a snippet writes only its name, into the behavior reference field, and only when
		// that field's component is a PlainField.
		snippetMenu.setMenuItemAction(
				snip -> {
				/* Update behaviorNameField value, use behaviorNameComponent to update that*/
				JComponent behaviorNameComponent = getBehaviorNameField(currBlock).getComponent(); 
				if(behaviorNameComponent instanceof PlainField pf) {
					pf.setText(snip.getName());
				}
			}
		);
		for (Snippet s : currGame.getResources(Snippet.class)) {
			snippetMenu.addToMenu(s);
		}
		atts.add(snippetMenu);
	}
	
	/**
	 * The position of the first BEHAVIOR_REFERENCE entry in the definition's field types is used
	 * as the block's field index; for example, field types {TEXT, BEHAVIOR_REFERENCE} give field
	 * 1. Returns null when there is no such entry; b must be non-null.
	 */
	private static Field getBehaviorNameField(final Block b) {
		int behaviorNameIndex = ArrayUtils.indexOf(b.getDefinition().fields, SWAttributeTypes.BEHAVIOR_REFERENCE);
		return behaviorNameIndex == -1 ? null : b.getField(behaviorNameIndex);
	}
	
	/**
	 * Same lookup as getBehaviorNameField, for the first ATTRIBUTE_REFERENCE entry.
	 */
	private static Field getAttributeNameField(final Block b) {
		int attributeNameIndex = ArrayUtils.indexOf(b.getDefinition().fields, SWAttributeTypes.ATTRIBUTE_REFERENCE);
		return attributeNameIndex == -1 ? null : b.getField(attributeNameIndex);
	}
	

	/**
	 * Fills atts with the tags of the definitions that return either the picker's target type or
	 * t. For example, in the OBJECT picker's number submenu, blocks returning OBJECT or NUMBER
	 * both appear.
	 */
	private void generateMenuFromDefinitions(Collection<Definition> definitions, JComponent popupMenu, final DelayedMenu atts, final AttributeType t, boolean refresh) {
		
		// The set orders tags with the game's BlockSorter; tags that comparator ranks equal
		// collapse into one entry.
		final SortedSet<String> attTags = 
				new TreeSet<>(new PlainField.BlockSorter(currGame.getDefinitions()));
		int counter = 0;
		/* For each definition that has a the appropriate return type */
		for(final Definition d : definitions) {
			if(d.returnType != type && d.returnType != t)
				continue;

			attTags.add(d.tag);
			// counter counts matching definitions before any collapse, so it can exceed the set
			// size. It only decides whether the menu is enabled.
			counter++;
		}
		
		//Makes menu grayed out.
		atts.setEnabled(counter != 0);
		
		// Columns are the integer square root of the tag count: 10 tags give 3, 3 give 1, and an
		// empty set gives 0.
		int cols = (int)Math.sqrt(attTags.size());
		buildMenu(cols, popupMenu, atts, attTags.toArray(), refresh);
	}

	private void generateAttributesMenus(JComponent popupMenu, final DelayedMenu atts, final AttributeType t, boolean refresh) {
		// No local attributes on static snippets.
		if(currSnippet == null) 
			return;
		// Local variable get blocks come from the current snippet.
		Collection<Definition> definitions = currSnippet.getVariableGetBlocks().values(); 
		generateMenuFromDefinitions(definitions, popupMenu, atts, t, refresh);
	}	
	
	private void generateGameAttributesMenus(JComponent popupMenu, final DelayedMenu gatts, final AttributeType t, boolean refresh) {
		// Game variable get blocks come from the game's definitions, so this menu is filled even
		// without a snippet.
		Collection<Definition> definitions = currGame.getDefinitions().getVariableGetGameBlocks().values(); 
		generateMenuFromDefinitions(definitions, popupMenu, gatts, t, refresh);
	}
	
	private void generateAttAndGameAttMenus(JComponent popupMenu, final DelayedMenu atts, final DelayedMenu gatts, final AttributeType t, boolean refresh){
		generateAttributesMenus(popupMenu, atts, t, refresh);
		generateGameAttributesMenus(popupMenu, gatts, t, refresh);
	}

	private void generateFavoritesMenu(JComponent popupMenu, final DelayedMenu favoritesMenu, final AttributeType t, boolean refresh) {
		final ArrayList<String> favTags = new ArrayList<>();
		// Favorites are kept per game window and read fresh on each call.
		final FavoriteManager fm = GameWindows.get(currGame).getPickerFavorites();
		int counter = 0;
		for(final AstBlock b : fm.getBlocks()) {
			Definition d = b.getDefinition();
			// Only normal blocks are listed here; other favorites are skipped, and the same
			// return-type test as the variable menus follows.
			if(!d.isNormal())
				continue;
			if(d.returnType != type && d.returnType != t )
				continue;
			
			// A list rather than a set, so repeated favorites keep their order and duplicates.
			favTags.add(d.tag);
			counter++;
		}
		
		// On refresh with no match, the open popup chain is dismissed and the items removed before
		// the menu is disabled. On a first build, an empty menu is only disabled. buildMenu still
		// runs in both cases, with an empty array and zero columns.
		if(refresh) {	
			if(counter == 0) {
				favoritesMenu.getOwnDelayedPopupMenu().dismissHierarchy();
				favoritesMenu.removeAll();
				favoritesMenu.setEnabled(false);
			} 
			else
				favoritesMenu.setEnabled(true);
			
		}
		else if(counter == 0) {
			favoritesMenu.setEnabled(false);
		}
			
		Object[] favorites = favTags.toArray();
	
		// Same square-root rule as the variable menus: 4 favorites give 2 columns.
		int cols = (int)Math.sqrt(favorites.length);
		
		buildMenu(cols, popupMenu, favoritesMenu, favorites, refresh);
	}
	
	private void buildMenu(JComponent popupMenu, final DelayedMenu menu, final Object[] contents)
	{
		// Fixed two columns and no refresh: the layout used for every static category submenu.
		buildMenu(2, popupMenu, menu, contents, false);
	}
	
	private void buildMenu(final int columns, JComponent popupMenu, final DelayedMenu menu, final Object[] contents, boolean refresh) {
	
		GridBagLayout layout;
		// A refresh clears the existing items and reuses the popup's GridBagLayout when it has
		// one.
		if(refresh) {
			menu.removeAll();
			LayoutManager layoutmgr = menu.getPopupMenu().getLayout();
			layout = layoutmgr instanceof GridBagLayout ? (GridBagLayout) layoutmgr : new GridBagLayout();
		} else {
			layout = new GridBagLayout();
			// On a first build the new layout is installed on the submenu's popup before it is
			// populated.
			menu.getPopupMenu().setLayout(layout);
		}

		// popupMenu is passed through so a MenuPanel can close the top-level popup after a
		// selection. Each definition's entry is created by the factory below.
		ActionBlockPicker.populateMenu(layout, currArea, columns, popupMenu, menu, contents, new PlainFieldMenuPanelFactory());
	}

	/**
	 * Lets the shared populateMenu code create this picker's MenuPanel for each definition.
	 */
	private final class PlainFieldMenuPanelFactory implements MenuPanelFactory {
		@Override
		public JPanel createMenuPanel(final JComponent popupMenu, final DelayedMenu parentMenu, final Definition d) {
			
			return new MenuPanel(popupMenu, parentMenu, d);
		}
	}


	/**
	 * One entry per block definition. It starts as a live block, is swapped for an image snapshot
	 * on its first paint, highlights on hover and inserts the block when pressed.
	 */
	private final class MenuPanel extends JPanel {
		
		/**
		 * Hover flag. mouseEntered clears it on the other panels of the same submenu, so only the
		 * hovered entry is highlighted.
		 */
		private boolean paintBackground = false;
		private final Block block;
		/**
		 * The snapshot of the block, created on first paint; l is the label that shows it.
		 */
		private Image img;
		private JLabel l;

		public MenuPanel(final JComponent popupMenu, final DelayedMenu parentMenu, final Definition d ) {
			super(new FlowLayout(FlowLayout.LEADING));
		
			// Dark gray highlight background
			setBackground(new Color(4605510));
			setOpaque(true);
			setDoubleBuffered(false);
	
			addMouseListener(new MouseAdapter() {
				
				@Override
				public void mousePressed(MouseEvent e) {
					// In an EditArea the change goes through the snippet's design source edit
					// handle, which try-with-resources closes when the block ends. Other areas
					// change their live field or anchors directly.
					if(currArea instanceof EditArea editArea) {
						if(currField != null) {
							try(final SnippetSource.SnippetSourceEditHandle edit = currSnippet.getDesignSource().startEdit(null)) {
								// The field is addressed by the area's reference to it, and the
								// new value is an AST node built from the definition.
								edit.setField(currArea.fieldReference(currField), AstBlock.fromDefinition(d));
							}
						}
						else {
							try(final SnippetSource.SnippetSourceEditHandle edit = currSnippet.getDesignSource().startEdit(null)) {
								final AstGroup g = new AstGroup(List.of(AstBlock.fromDefinition(d)));
								// Without a field, a one-block group is anchored at the picker's
								// (x, y) in the area's source.
								edit.createAnchor(editArea.getSource(), x, y, g);
							}
						}
					}
					else {
						// Outside an EditArea the field takes the AST block as a BlockInput value.
						if(currField != null)
							currField.setValue(FieldInputTypes.BlockInput.class, AstBlock.fromDefinition(d));
						else {
							final AstGroup g = new AstGroup(List.of(AstBlock.fromDefinition(d)));
							// The new anchor gets the next free ID among the area's anchors, is
							// tied to the area, is moved to (x, y), and gets as its root a Group
							// built from the AST.
							final InteractiveArea.ContentAnchor ca = new InteractiveArea.ContentAnchor(CollectionHelper.nextID(currArea.anchors));
							ca.setArea(currArea);
							ca.move(x, y);
							ca.setRoot(Group.fromAst(currArea, g));
						}
					}
					// Hides the popup, then dismisses the whole chain of open popups in the way
					// that fits its kind. Anything else falls back to clearing Swing's selected
					// menu path.
					popupMenu.setVisible(false);
					if(popupMenu instanceof DelayedPopupMenu)
						((DelayedPopupMenu) popupMenu).dismissHierarchy();
					else if(popupMenu instanceof DelayedMenu)
						((DelayedMenu) popupMenu).getOwnDelayedPopupMenu().dismissHierarchy();
					else
						MenuSelectionManager.defaultManager().clearSelectedPath();
					// Clears the hover flag so the panel is not still highlighted when the cached
					// submenu is shown again.
					paintBackground = false;
				}
				
				@Override
				public void mouseEntered(MouseEvent e) {
					// Unhighlights and repaints every other MenuPanel in the same submenu before
					// highlighting this one.
					for(Component c : parentMenu.getMenuComponents()) {
						if(c instanceof MenuPanel && c != MenuPanel.this) {
							((MenuPanel) c).paintBackground = false;
							c.repaint();
						}
					}
					paintBackground = true;
					repaint();
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					// Converts the exit point into the parent's coordinates, the space getBounds
					// uses. The highlight is kept when that point still lies inside the panel.
					Point pt = new Point(e.getX(), e.getY());
					pt = SwingUtilities.convertPoint(MenuPanel.this, pt, MenuPanel.this.getParent());
					if(!MenuPanel.this.getBounds().contains(pt))
						paintBackground = false;
					repaint();
				}
			});
			
			// The tooltip is the localized help text for the definition's help key.
			setToolTipText(lang.get(d.guiHelpKey));
			
			// Live block built from the definition; the first paint replaces it with its image.
			Block b = Block.fromDefinition(d, currArea);
			b.setAlignmentX(Component.LEFT_ALIGNMENT);
			super.add(b);
			block = b;
		}
		
		
		@Override
		public void paintComponent(Graphics g)
		{
			// Clears the area first, then paints either the highlight background through super or
			// a white fill.
			g.clearRect(0, 0, this.getWidth(), this.getHeight());
			if(paintBackground) {
				super.paintComponent(g);
				// The label's background follows the panel's state so the image area matches the
				// surrounding fill.
				if(l != null)
					l.setBackground(new Color(4605510));
			} else {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, this.getWidth(), getHeight());
				if(l != null)
					l.setBackground(new Color(16777215));
			}
			
			// Runs only once per panel. The block is painted into an ARGB image of its current
			// size, then removed and replaced by an opaque label showing that image; revalidate
			// and repaint then lay out and show the label. Later paints skip this because img is
			// set.
			if(img == null) {
				img = new BufferedImage(block.getWidth(), block.getHeight(), BufferedImage.TYPE_INT_ARGB);
				
				Graphics2D g2 = (Graphics2D) img.getGraphics();
				SwingUtilities.paintComponent(g2, block, MenuPanel.this, 0, 0, img.getWidth(null), img.getHeight(null));
				g2.dispose();
				
				this.removeAll();
				l = new JLabel(new ImageIcon(img));
				l.setOpaque(true);
				l.setAlignmentX(Component.LEFT_ALIGNMENT);
				add(l);
				revalidate();
				repaint();
			}
		}
	}
	
	/**
	 * A title row that does not react to the mouse. Its UI paints a gradient bar, its default
	 * listeners are swapped for no-op ones, and its label is centred.
	 */
	private static class HeaderMenuItem extends DelayedMenuItem {
		
		public HeaderMenuItem(final String title) {
			super(title);
			
			// Installs the gradient-painting UI before the listeners are replaced.
			setUI(new HeaderMenuItemUI());
			
			// Removes the listeners installed for the item and installs the ones from the
			// overriding factory methods below, whose handlers all do nothing.
			removeMouseListener(mouseListener);
			removeMouseMotionListener(mouseMotionListener);
			mouseListener = createMouseListener();
			mouseMotionListener = createMouseMotionListener();
			addMouseListener(mouseListener);
			addMouseMotionListener(mouseMotionListener);
			// A horizontal box with glue on both sides centres the title label.
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			
			final JLabel titleLabel = new JLabel(title);
			// Small bold font in the border color sets the title apart from the block entries.
			titleLabel.setForeground(Theme.BORDER_COLOR);
			titleLabel.setFont(SWC.get(Fonts.class).getSmallBoldFont());
			
			add(Box.createHorizontalGlue());
			add(titleLabel);
			add(Box.createHorizontalGlue());
		}
		
		
		/* To allow not resetting the color. */
		protected MouseListener createMouseListener() {
			return new MouseListener() {
				@Override
				public void mouseReleased(MouseEvent event) {}
				
				@Override
				public void mousePressed(MouseEvent event) {}
				
				@Override
				public void mouseExited(MouseEvent event) {}
				
				@Override
				public void mouseEntered(MouseEvent event) {}
				
				@Override
				public void mouseClicked(MouseEvent event) {}
			};
		}
		
		
		/* Same as above, but for motion. */
		protected MouseMotionListener createMouseMotionListener() {
			return new MouseMotionListener() {
				@Override
				public void mouseMoved(MouseEvent event) {}
				
				@Override
				public void mouseDragged(MouseEvent event) {}
			};
		}
	}
	
	private static class HeaderMenuItemUI extends DelayedMenuItemUI {
		
		/**
		 * Paints only a vertical gradient background and a one-pixel bottom line in the border
		 * color; it ignores the icon and color arguments, and the title comes from the item's
		 * child label. Drawing goes to a copy of the Graphics, which is disposed so the paint
		 * changes do not reach the caller.
		 */
		protected void paintMenuItem(Graphics graphics, JComponent component, Icon checkIcon, 
				Icon arrowIcon, Color background, Color foreground, int defaultTextIconGap) {
			Graphics2D g = (Graphics2D) graphics.create();
			g.setPaint(new Gradient(Theme.BUTTON_BAR_START, Theme.BUTTON_BAR_END).createVerticalGradient(0, getComponent().getHeight()));
			g.fillRect(0, 0, getComponent().getWidth(), getComponent().getHeight());
			g.setPaint(Theme.BORDER_COLOR);
			g.drawLine(0, getComponent().getHeight() - 1, getComponent().getWidth() - 1, getComponent().getHeight() - 1);
			g.dispose();
		}
	}
}
