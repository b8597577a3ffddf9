/*
 * Builds the categorized popup picker for inserting action blocks into a snippet design area. The
 * constructor only records the area, snippet, game and click position, then registers a loader on
 * the lazy menu; the loader creates every submenu, arranges them, and fills each from a tag array
 * through buildMenu and populateMenu. populateMenu turns headers, block tags, nulls and spacer
 * objects into GridBag rows, asking a factory for one MenuPanel per block. Each MenuPanel shows
 * its block once as a live component, then swaps it for a cached image. Pressing a panel calls
 * blockSelected, which places a one-block group at the stored x and y.
 */
package callera.sw.app.editors.snippet.designer;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GradientPanel;
import callera.app.comp.menus.DelayedMenu;
import callera.app.comp.menus.DelayedPopupMenu;
import callera.app.comp.menus.LazyDelayedMenu;
import callera.app.io.IconLoader;
import callera.app.lnf.Theme;
import callera.core.lib.code.attribute.AttributeType;
import callera.core.lib.code.design.Definition;
import callera.core.lib.code.snippet.BehaviorEvent;
import callera.core.lib.code.snippet.Snippet;
import callera.core.loc.LanguagePack;
import callera.core.util.CollectionHelper;
import callera.sw.app.dg.GameWindows;
import callera.sw.app.editors.snippet.designer.block.Block;
import callera.sw.app.editors.snippet.designer.block.BlockHolder;
import callera.sw.app.editors.snippet.designer.block.BlockWrapper;
import callera.sw.app.editors.snippet.designer.block.Group;
import callera.sw.app.editors.snippet.designer.block.PlainField;
import callera.sw.app.editors.snippet.designer.palette.FavoriteManager;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.snippet.designer.Definitions;
import callera.sw.core.lib.snippet.designer.ast.AstBlock;
import callera.sw.core.lib.snippet.designer.ast.AstGroup;
import callera.sw.core.lib.snippet.designer.ast.SnippetSource;

public final class ActionBlockPicker
{
	/**
	 * Used by populateMenu to log block tags that are unknown or deprecated.
	 */
	private static final Logger log = Logger.getLogger(ActionBlockPicker.class);
	private static final LanguagePack lang = LanguagePack.get();
	
	/**
	 * The submenu fields stay null until the lazy menu loader runs, and the generate methods read
	 * them, so those methods only work once the loader has assigned them.
	 */
	private DelayedMenu flowMenu;
	private DelayedMenu actorMotionMenu;
	private DelayedMenu actorPropertiesMenu;
	private DelayedMenu actorAppearanceMenu;
	private DelayedMenu actorsMenu;
	private DelayedMenu sceneMenu;
	private DelayedMenu gameMenu;
	private DelayedMenu behaviorMenu;
	private DelayedMenu imageMenu;
	private DelayedMenu drawMenu;
	private DelayedMenu drawPropertiesMenu;
	private DelayedMenu soundMenu;
	private DelayedMenu webMenu;
	private DelayedMenu mobileMenu;
	private DelayedMenu debugMenu;
	private DelayedMenu advancedMenu;
	private DelayedMenu attributesMenu;
	private DelayedMenu gameAttributesMenu;
	private DelayedMenu favoritesMenu;
	
	private final InteractiveArea currArea;
	private final Snippet currSnippet;
	private final Game currGame;
	private final DelayedPopupMenu popup;
	/**
	 * Position where a picked block's new anchor is placed, fixed when the picker is built.
	 */
	private final int x,
					  y;	

	/**
	 * Resolves the icon through the game engine's block icon location, so currGame must already be
	 * set; the constructor sets it before registering the loader. The popup border leaves out its
	 * top edge.
	 */
	private DelayedMenu createMenu(String title, String icon) {
		DelayedMenu menu = new DelayedMenu(title);
		menu.setIcon(IconLoader.loadLocalIcon(currGame.getEngine().getBlockIconsLocation(icon)));
		menu.setPopupBorder(new MatteBorder(0, 1, 1, 1, Theme.BORDER_COLOR));
		return menu;
	}
	
	/**
	 * Headers always take a full row in populateMenu and restart the column count.
	 */
	private GradientPanel createHeader(String title) {
		return new GradientPanel(title, FlatPaintPanel.BUTTON_BAR, Theme.BORDER_COLOR, 19);
	}

	/**
	 * No menu content is built here; the lambda given to setMenuLoader receives the menu to fill
	 * and does all the work.
	 */
	public ActionBlockPicker(InteractiveArea area, DelayedPopupMenu popup, LazyDelayedMenu lazyMenu, int x, int y)
	{
		this.currArea = area;
		this.currSnippet = currArea.getSnippet();
		this.currGame = (Game) currArea.getProject();
		this.popup = popup;
		this.x = x;
		this.y = y;
		
		lazyMenu.setMenuLoader((menu) ->
		{
			boolean showDrawing;
			// In an edit area, the drawing submenus show only when the edited event is named
			// "draw"; if the event ID has no entry, event is null and they stay hidden. Any other
			// area always shows them.
			if (area instanceof EditArea editArea)
			{
				BehaviorEvent event = currSnippet.getEvents().get(editArea.getEventID());
				showDrawing = event != null && event.getName().equals("draw");
			}
			else
			{
				showDrawing = true;
			}
	
			// Every submenu is created before any is filled, because buildMenu and the generate
			// methods use these fields.
			flowMenu = createMenu(lang.get("cat.flow"), "events/basic");
			
			actorMotionMenu = createMenu(lang.get("block.picker.actor.motion"), "picker/collision");
			actorPropertiesMenu = createMenu(lang.get("block.picker.actor.props"), "actor");
			actorAppearanceMenu = createMenu(lang.get("block.picker.actor.appear"), "actor-drawing");
			actorsMenu = createMenu(lang.get("cat.scene.objs"), "events/group");
			
			sceneMenu = createMenu(lang.get("cat.scene"), "events/screen-scene");
			gameMenu = createMenu(lang.get("cat.game"), "picker/game");
			behaviorMenu = createMenu(lang.get("cat.message"), "step");
		
			imageMenu = createMenu(lang.get("cat.image"), "events/when-drawing");
			drawMenu = createMenu(lang.get("cat.graphics"), "events/when-drawing");
			drawPropertiesMenu = createMenu(lang.get("block.picker.draw.props"), "color");
	
			soundMenu = createMenu(lang.get("cat.sound.sound"), "events/sound");
		
			webMenu = createMenu(lang.get("cat.game.web"), "web");
			mobileMenu = createMenu(lang.get("cat.game.mobile"), "events/tilt");
		
			debugMenu = createMenu(lang.get("cat.flow.debug"), "console");
			advancedMenu = createMenu(lang.get("cat.flow.adv"), "events/advanced");
	
			attributesMenu = createMenu(lang.get("cat.variables"), "events/attributes");
			gameAttributesMenu = createMenu(lang.get("cat.variables.game"), "picker/attribute");
	
			favoritesMenu = createMenu(lang.get("cat.fav"), "picker/favorite");
			//end: create submenu
		
			menu.add(flowMenu);
			menu.addSeparator();
			menu.add(actorMotionMenu);
			menu.add(actorPropertiesMenu);
			menu.add(actorAppearanceMenu);
			menu.addSeparator();
			menu.add(sceneMenu);
			menu.add(actorsMenu);
			menu.addSeparator();
			menu.add(gameMenu);
			menu.add(behaviorMenu);
			menu.addSeparator();
			menu.add(imageMenu);
			
			// The separator sits inside this branch so that hiding the drawing menus leaves no
			// double separator.
			if(showDrawing)
			{
				menu.add(drawMenu);
				menu.add(drawPropertiesMenu);
				menu.addSeparator();
			}
		
			menu.add(soundMenu);
			menu.addSeparator();
			menu.add(webMenu);
			menu.add(mobileMenu);
			menu.addSeparator();
			menu.add(debugMenu);
			menu.add(advancedMenu);
			
			menu.addSeparator();
			menu.add(attributesMenu);
			menu.add(gameAttributesMenu);
		
			menu.addSeparator();
			menu.add(favoritesMenu);
		
			// Tag format for populateMenu: a header starts a full-width row, a string is a block
			// tag giving one cell, null closes the current row with a blank filler, and any other
			// object, here glue, becomes a full-width white spacer row. For example, "dolater",
			// "periodic", null with 3 columns fills two cells, and the null filler takes the rest
			// of that row.
			Object[] tags = new Object[] {
				createHeader(lang.get("cat.flow.cond")), "if", "else", "else-if", Box.createGlue(),
				createHeader(lang.get("cat.flow.loop")), "while", "repeatu", "repeat", Box.createGlue(), "break", "continue", "stop", Box.createGlue(),
				createHeader(lang.get("cat.flow.time")), "dolater", "periodic", null, Box.createGlue(), "cancel", null, null
			};
			
			// The first argument is the number of block cells per row; the flow menu uses 3, most
			// others 2.
			buildMenu(3, flowMenu, tags);
			
			tags = new Object[] {
				createHeader(lang.get("cat.actor.pos")), "set-xy", "setangle", "rotate", "rotate2", Box.createGlue(),
				createHeader(lang.get("cat.actor.move")), "set-dxy", "setvel", "push-shove", "twist", "push-shove2", "setav", Box.createGlue(),
				createHeader(lang.get("cat.actor.tween")), "moveToBy", null, "spinToBy", null
			};
			
			buildMenu(2, actorMotionMenu, tags);
			
			tags = new Object[] {
				createHeader(lang.get("globals.actions")), "die", "kill-leave-screen", Box.createGlue(),
				createHeader(lang.get("globals.layers")), "setlayer2", "backforward", "movewithinlayer", "setzindex", Box.createGlue(),
				createHeader(lang.get("globals.physics")), "bullet-mode2", "toggle-grav", "toggle-rot", "set-fric-bounce", Box.createGlue(),
				createHeader(lang.get("globals.properties")), "ignore-screen-tolerance2", "actor-set-prop"
			};
			
			buildMenu(2, actorPropertiesMenu, tags);
			
			tags = new Object[] {
				createHeader(lang.get("cat.actor.tween")), "fadeInOut", null, "fadeTo", null, "scaleTo", null, Box.createGlue(),
				createHeader(lang.get("cat.actor.anim")), "setanim", "set-frame", Box.createGlue(),
				createHeader(lang.get("cat.actor.appear")), "anchor-screen", "toggle-image", "unanchor-screen", "set-opacity", null, Box.createGlue(),
				createHeader(lang.get("cat.graphics.filter")), "apply-filter", "clear-filter", "set-blend-actor", null
			};
			
			buildMenu(2, actorAppearanceMenu, tags);
			
			tags = new Object[] {
				createHeader(lang.get("cat.scene.actor.make")), "create-actor3", null, "create-actor3-next", null, "create-actor-on-layer", null, Box.createGlue(),
				createHeader(lang.get("cat.scene.actor.get")), "actors-on-screen", "actors-in-region", "actors-of-type3", "actors-in-group"
			};
			
			buildMenu(2, actorsMenu, tags);
			
			tags = new Object[] {
				//Scene Menu
				createHeader(lang.get("cat.scene.region")), "create-region", "delete-region", "move-region", "follow-region", "resize-region1", "resize-region2", "reset-region", Box.createGlue(),
				createHeader(lang.get("globals.globals")), "camera-move", "setgrav", "camera-follow", "offscreen", Box.createGlue(),
				createHeader(lang.get("cat.graphics.filter")), "shake-start", "showhide-layer2", "shake-stop", "fadeTo-layer2", "set-blend-layer2",
				"set-layer-scrollfactor", "set-color-bg", "set-grad-bg", "set-bg-speed", "set-bg-image", "set-layer-order",
				"create-tile-layer", "create-bglayer-from-bg", "create-bglayer-from-image", "remove-layer", Box.createGlue(),
				createHeader(lang.get("cat.scene.shaders")), "shader-apply", "shader-clear", "shader-hud", "shader-time", "shader-set", "shader-tween"
			};
			
			buildMenu(2, sceneMenu, tags);
			
			tags = new Object[] {
				//Game Menu
				createHeader(lang.get("cat.scene.switch.do")), "scene-change-color", null, "scene-change-through", null, Box.createGlue(),
				createHeader(lang.get("cat.scene.switch.re")), "scene-reload-color", null, "scene-reload-through", null, Box.createGlue(),
				createHeader(lang.get("cat.scene.switch.pausing")), "pause-unpause", Box.createGlue(),
				createHeader(lang.get("cat.controls")), "mousedisp", "simulate-key", Box.createGlue(),
				createHeader(lang.get("globals.other")), "save-game", "toggle-fullscreen", "load-game", null
			};
			
			buildMenu(2, gameMenu, tags);
			
			tags = new Object[] {
				//Behavior Menu
				createHeader(lang.get("cat.message.trigger")), "say", "scene-say", "shout", "scene-shout", "say-this", null, Box.createGlue(),
				createHeader(lang.get("cat.message.setters")), "set-attribute", "scene-set-attribute", Box.createGlue(),
				createHeader(lang.get("cat.message.msg.receive")), "actor-enabledisable-snippet", "scene-enabledisable-snippet", "disable-snippet", null
			};
			
			buildMenu(2, behaviorMenu, tags);
			
			tags = new Object[] {
				//Images Menu
				createHeader(lang.get("cat.image.change.data")), "image-draw", "image-draw-text", "image-fill", "image-mask", "image-clear", "image-clear-all", "image-filter", "image-flip", "image-swap", "image-wrapper", "image-set-px", null, Box.createGlue(),
				createHeader(lang.get("cat.image.display")), "image-inst-create", "image-inst-remove", "image-inst-actor", "image-inst-layer2", "image-inst-hud", "image-origin", "image-set-z", "image-set-z-friendly", "image-set-props0", "image-set-props1", "image-set-props2", "image-blend", "image-apply-filter", "image-clear-filter", Box.createGlue(),
				createHeader(lang.get("cat.image.display.tween")), "image-tween-slide", "image-tween-spin", "image-tween-fade", "image-tween-scale"
			};
		
			buildMenu(2, imageMenu, tags);
		
			// The drawing submenus are only filled when they are also added to the menu above.
			if (showDrawing)
			{
				//Drawing Menu
				tags = new Object[] {
					createHeader(lang.get("cat.graphics.draw.basic")), "draw-text", "draw-image-actor", Box.createGlue(),
					createHeader(lang.get("cat.graphics.draw.shapes")), "draw-line", "draw-pixel", "drawfill-rect", "drawfill-roundrect", "drawfill-circle", null, Box.createGlue(),
					createHeader(lang.get("cat.graphics.draw.poly")), "drawfill-poly", "add-to-poly"
				};
				
				buildMenu(2, drawMenu, tags);
			
				tags = new Object[] {
					createHeader(lang.get("cat.graphics.props.cf")), "set-color", "set-font-new", "letter-spacing", Box.createGlue(),
					createHeader(lang.get("cat.graphics.props.opacity")), "set-alpha", null, Box.createGlue(),
					createHeader(lang.get("cat.graphics.props.stroke")), "set-stroke-color", "set-thickness", Box.createGlue(),
					createHeader(lang.get("cat.graphics.transform.transf")), "draw-transtoby", null, "to-screen-space", "to-local-space"
				};
				
				buildMenu(2, drawPropertiesMenu, tags);
			}
			
			tags = new Object[] {
				//Web Menu
				createHeader(lang.get("cat.game.web")), "show-browser", null, "visit-site", "visit-site-post"
			};
					
			buildMenu(2, webMenu, tags);
			
			// With only a header, this submenu stays enabled and shows a single header row.
			tags = new Object[] {
				//Mobile Menu
				createHeader(lang.get("cat.controls")) //Nothing here yet...
			};
				
			buildMenu(2, mobileMenu, tags);
		
			tags = new Object[] {
				//Sound Menu
				createHeader(lang.get("cat.sound.playback")), "play-sound4", "stop-sounds", Box.createGlue(),
				createHeader(lang.get("cat.sound.volume")), "set-volume", "fade-sounds", "fade-sounds-percent", Box.createGlue(),
				createHeader(lang.get("cat.sound.channel")), "play-sound-channel", "control-sound-channel", "set-volume-channel", "fade-sound-channel", "fade-sound-channel-percent", "set-panning-channel", "set-position-channel"
			};
			
			buildMenu(2, soundMenu, tags);
			
			tags = new Object[] {
				//Debug Menu
				createHeader(lang.get("cat.flow.debug")), "print", "debug-draw", Box.createGlue(),
				createHeader(lang.get("cat.flow.debug.comment")), "comment-short", "comment-long", "comment-wrapper"
			};
			
			buildMenu(1, debugMenu, tags);
			
			tags = new Object[] {
				//Advanced Menu
				createHeader(lang.get("cat.flow.adv.code")), "custom-code", "code-long", Box.createGlue(),
				createHeader(lang.get("cat.flow.adv.plaf")), "do-on-platform", "exit-game", null, Box.createGlue(),
				createHeader(lang.get("cat.flow.adv.mem")), "load-unload-atlas", "atlas-loaded"
			};
			
			buildMenu(1, advancedMenu, tags);
		
			// Snippet attribute blocks need a snippet; without one, attributesMenu is left empty
			// and enabled.
			if (currSnippet != null)
			{
				generateAttributesMenus();
			}
		
			generateGameAttributesMenus();
			generateFavoritesMenu();
		});
	}
	
	/**
	 * Collects only action blocks from the picker favorites. The column count is the floor of the
	 * square root of the count: 5 favorites give 2 columns, 9 give 3. With none, the menu is
	 * disabled and gets an empty array, so populateMenu never divides by the zero column count.
	 */
	private void generateFavoritesMenu()
	{
		ArrayList<String> favTags = new ArrayList<String>();
		FavoriteManager fm = GameWindows.get(currGame).getPickerFavorites();
		
		int counter = 0;
		for(AstBlock b : fm.getBlocks())
		{		
			if(b.isAction())
			{
				favTags.add(b.getDefinition().tag);
				counter++;
			}
		}
		
		if(counter == 0)
		{
			favoritesMenu.setEnabled(false);
		}
		
		Object[] favorites = favTags.toArray();
		int cols = (int) Math.sqrt(favorites.length);
		buildMenu(cols, favoritesMenu, favorites);
	}
	
	private void generateAttributesMenus()
	{
		// Tags are sorted by the game's BlockSorter. The TreeSet drops tags the comparator treats
		// as equal, so counter counts map values, not entries. It is only used to disable the menu
		// when the snippet has no set blocks.
		SortedSet<String> attTags = new TreeSet<String>(new PlainField.BlockSorter(currGame.getDefinitions()));
		int counter = 0;
		
		for(Definition d : currSnippet.getVariableSetBlocks().values())
		{
			attTags.add(d.tag);
			counter++;
		}
		
		if(counter == 0)
		{
			attributesMenu.setEnabled(false);
		}
		
		Object[] attributes = attTags.toArray();
		// For example, 10 attribute tags give (int) sqrt(10) = 3 columns.
		int cols = (int) Math.sqrt(attributes.length);
		buildMenu(cols, attributesMenu, attributes);
	}
	
	private void generateGameAttributesMenus()
	{
		Definitions defs = currGame.getDefinitions();
		int counter = 0;
		
		// Holds one sorted set per registered variable type, so game attribute blocks are grouped
		// under their type's header.
		HashMap<AttributeType, SortedSet<String>> categorizedBlocks = new HashMap<>();
		
		for(AttributeType type : currGame.getAttributeTypes().getVariableTypes())
		{
			categorizedBlocks.put(type, new TreeSet<String>(new PlainField.BlockSorter(currGame.getDefinitions())));
		}
		
		for(Definition d : defs.getVariableSetGameBlocks().values())
		{
			// The first field of each game set-block definition is the grouping key. It must be
			// one of the types registered above, since get returns null for any other key.
			categorizedBlocks.get(d.fields[0]).add(d.tag);
			counter++;
		}
		
		List<Object> gameAttTags = new ArrayList<>();
		
		// HashMap iteration gives no fixed group order. Empty groups are skipped so no header
		// appears without blocks.
		for(Map.Entry<AttributeType, SortedSet<String>> entry : categorizedBlocks.entrySet())
		{
			if(!entry.getValue().isEmpty())
			{
				gameAttTags.add(createHeader(entry.getKey().getDisplayName()));
				gameAttTags.addAll(entry.getValue());
				gameAttTags.add(Box.createGlue());
			}
		}
		
		if(counter == 0)
		{
			gameAttributesMenu.setEnabled(false);
		}
		
		buildMenu(3, gameAttributesMenu, gameAttTags.toArray());
	}
	
	/**
	 * A fresh GridBagLayout is installed on the submenu popup because populateMenu sets each
	 * child's constraints on that same layout object.
	 */
	private void buildMenu(int columns, DelayedMenu menu, Object[] contents)
	{
		GridBagLayout layout = new GridBagLayout();
		menu.getPopupMenu().setLayout(layout);
		populateMenu(layout, currArea, columns, popup, menu, contents, new BlockPickerMenuPanelFactory());
	}
	
	/**
	 * Creates the panels for this picker, wiring each one's press to blockSelected with this
	 * picker's area and position.
	 */
	public final class BlockPickerMenuPanelFactory implements MenuPanelFactory
	{
		@Override
		public JPanel createMenuPanel(JComponent popupMenu, DelayedMenu parentMenu, Definition d)
		{
			return new MenuPanel(currArea, popupMenu, parentMenu, d, this::blockSelected);
		}
		
		public void blockSelected(Definition d)
		{
			// In an edit area, the block is added through an edit handle on the snippet's design
			// source, as a new anchor on the area's source at x and y. The try block closes the
			// handle even if createAnchor throws.
			if (currArea instanceof EditArea editArea)
			{
				try (SnippetSource.SnippetSourceEditHandle edit = currSnippet.getDesignSource().startEdit(null))
				{
					AstGroup g = new AstGroup(List.of(AstBlock.fromDefinition(d)));
					edit.createAnchor(editArea.getSource(), x, y, g);
				}
			}
			else
			{
				// In other areas, the anchor is built directly with the next free ID from the
				// area's anchors, then attached, moved to x and y, and given a root group built
				// from the one-block AST group.
				AstGroup g = new AstGroup(List.of(AstBlock.fromDefinition(d)));
				InteractiveArea.ContentAnchor ca = new InteractiveArea.ContentAnchor(CollectionHelper.nextID(currArea.anchors));
				ca.setArea(currArea);
				ca.move(x, y);
				ca.setRoot(Group.fromAst(currArea, g));
			}
		}
	}

	/**
	 * One cell of the picker grid: hover highlighting plus a block preview that is turned into an
	 * image on first paint.
	 */
	public static final class MenuPanel extends JPanel
	{
		private boolean paintBackground;
		private BlockHolder blockHolder;
		private BlockWrapper wrapper;
		private Image img;
		private JLabel label;
		private Consumer<Definition> blockSelectedAction;
		
		/**
		 * blockHolder is passed to Block.fromDefinition as the holder of the preview block.
		 */
		public MenuPanel(BlockHolder blockHolder, JComponent popupMenu, DelayedMenu parentMenu, Definition d, Consumer<Definition> blockSelectedAction)
		{
			super(new FlowLayout(FlowLayout.LEADING));
			// This dark colour is the hover look: paintComponent only lets super paint the
			// background when paintBackground is true and otherwise fills white.
			setBackground(new Color(0x464646));
			setOpaque(true);
			setDoubleBuffered(false);
			addMouseListener(new MouseAdapter()
			{
				// The selection action runs before the popup is hidden. The whole menu chain is
				// then dismissed in the way each popup type supports: its own hierarchy, the
				// owning delayed popup's hierarchy, or, for anything else, Swing's menu selection
				// path.
				public void mousePressed(MouseEvent e)
				{
					blockSelectedAction.accept(d);
					
					popupMenu.setVisible(false);
					
					if(popupMenu instanceof DelayedPopupMenu)
					{
						((DelayedPopupMenu) popupMenu).dismissHierarchy();
					}
					else if(popupMenu instanceof DelayedMenu)
					{
						((DelayedMenu) popupMenu).getOwnDelayedPopupMenu().dismissHierarchy();
					}
					else
					{
						MenuSelectionManager.defaultManager().clearSelectedPath();
					}
				}
				
				// Clears the highlight on every sibling MenuPanel in the same submenu, so only the
				// panel under the pointer stays highlighted.
				public void mouseEntered(MouseEvent e)
				{
					for(Component c : parentMenu.getMenuComponents())
					{
						if(c instanceof MenuPanel && c != MenuPanel.this)
						{
							((MenuPanel) c).paintBackground = false;
							c.repaint();
						}
					}
					
					paintBackground = true;
					repaint();
				}
				
				// The pointer is converted to parent coordinates and checked against this panel's
				// bounds. An exit reported while the pointer is still over the panel keeps the
				// highlight; a repaint happens either way.
				public void mouseExited(MouseEvent e)
				{
					Point pt = new Point(e.getX(), e.getY());
					pt = SwingUtilities.convertPoint(MenuPanel.this, pt, getParent());
					if(!getBounds().contains(pt))
					{
						paintBackground = false;
					}
					repaint();
				}
			});
			
			if(wrapper != null)
			{
				throw new IllegalStateException();
			}
			
			// The tooltip comes from the language pack entry named by the definition's help key.
			setToolTipText(lang.get(d.guiHelpKey));
			// The block is built live and wrapped here; paintComponent replaces it with an image
			// the first time it runs.
			Block block = Block.fromDefinition(d, blockHolder); 
			block.setAlignmentX(LEFT_ALIGNMENT);
			wrapper = new BlockWrapper(block);
			super.add(wrapper);
		}
	
		@Override
		public void paintComponent(Graphics g) {
			// The label's background follows the highlight so the image label blends with the
			// panel in both states.
			g.clearRect(0, 0, getWidth(), getHeight());
			if (paintBackground) {
				super.paintComponent(g);
				if (label != null) {
					label.setBackground(new Color(0x464646));
				}
			} else {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, getWidth(), getHeight());
				if (label != null) {
					label.setBackground(new Color(0xffffff));
				}
			}

			// Render the block once into an image and replace the live block with it
			if (img == null)
			{
				// Width comes from the block's preferred width and height from the wrapper
				// layout's preferred height. The wrapper is painted into an ARGB image and then
				// removed. img is non-null from then on, so this branch runs once per panel, and
				// wrapper is only read while img is still null.
				int width = wrapper.getBlock().getPreferredSize().width;
				int height = wrapper.getLayout().preferredLayoutSize(wrapper).height;
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = (Graphics2D) img.getGraphics();
				// Removes any clip so the whole wrapper can paint into the image.
				g2.setClip(null);
				SwingUtilities.paintComponent(g2, wrapper, this, 0, 0, img.getWidth(null), img.getHeight(null));
				g2.dispose();

				// The live block is dropped so later paints only draw the cached image through the
				// label.
				wrapper.removeAll();
				removeAll();
				wrapper = null;

				label = new JLabel(new ImageIcon(img));
				label.setOpaque(true);
				label.setAlignmentX(LEFT_ALIGNMENT);

				// Revalidate lets the layout size the new label; repaint shows it in place of the
				// removed wrapper.
				add(label);
				revalidate();
				repaint();
			}
		}
	}

	/**
	 * Shared static layout routine that can be given any factory. counter tracks the cell position
	 * in the current row. The single constraints object is reused for every child, so each branch
	 * resets gridwidth, fill and weightx before calling setConstraints.
	 */
	public static void populateMenu(GridBagLayout layout, InteractiveArea area, int columns, JComponent popupMenu, DelayedMenu menu, Object[] contents, MenuPanelFactory factory)
	{
		Definitions defs = ((Game) area.getProject()).getDefinitions();
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		
		int counter = 0;
		
		for(Object o : contents)
		{
			// null ends the row early: a white filler takes the remaining columns with weight
			// 1/columns, and counter restarts at 0.
			if(o == null)
			{
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;	
				c.weightx = (1.0/columns);
				
				Component comp = new JPanel();					
				comp.setBackground(Color.white);					
				layout.setConstraints(comp, c);
				menu.add(comp);
				counter = 0;
			}									
			else if(o instanceof String)
			{
				String s = (String) o;
				
				c.gridwidth = 1;
				c.fill = GridBagConstraints.BOTH;
				
				// The last cell of a row gets REMAINDER so the next item starts a new row. With 2
				// columns: counter 0 gives width 1 and counter becomes 1; the next tag sees 1 >=
				// 1, takes REMAINDER, and counter resets to 0.
				if(counter >= columns - 1)
				{
					c.gridwidth = GridBagConstraints.REMAINDER;
				}
				c.weightx = (1.0/columns);

				// Unknown tags are logged and skipped without advancing counter, so the next tag
				// takes their cell.
				Definition d = defs.get(s);
				if(!d.known)
				{
					log.error("This block does not exist anymore: " + s);
				}
				else
				{
					// Deprecated blocks are still added to the menu after the warning.
					if(d.deprecated)
					{
						log.warn("This block is deprecated: " + s);
					}
					
					JPanel p = factory.createMenuPanel(popupMenu, menu, d);
					layout.setConstraints(p, c);
					menu.add(p);
					if(counter >= columns - 1)
					{
						counter = 0;
					}
					else
					{
						counter++;
					}
				}
			}
			else if(o instanceof GradientPanel)
			{
				// A header spans the full row with weight 1.0, with a top and bottom border line
				// in the theme background colour.
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;	
				c.weightx = 1.0;
				
				GradientPanel gp = (GradientPanel) o;
				gp.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Theme.BG_COLOR));
				layout.setConstraints(gp, c);
				menu.add(gp);
				counter = 0;
			}
			else
			{
				// The object itself, such as glue, is never added; a new white panel spanning the
				// row stands in as the spacer.
				c.gridwidth = GridBagConstraints.REMAINDER;
				c.fill = GridBagConstraints.BOTH;	
				c.weightx = 1.0;
				
				Component comp = new JPanel();					
				comp.setBackground(Color.white);					
				layout.setConstraints(comp, c);
				menu.add(comp);
				counter = 0;
			}		
		}
	}
}
