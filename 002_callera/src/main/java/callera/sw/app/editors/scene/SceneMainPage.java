/*
 * Builds the scene editing page: a docking panel whose workspace holds the scrollable Designer
 * canvas, flanked by a tool strip and a top bar, plus four dockable side frames for the palette,
 * layers, inventory and inspector. The constructor builds the palette first, then initDesigner
 * creates the canvas and the panes that share its model, and only then does init configure the
 * docking manager. The lambda that init passes to UI.setupDockingManager reads those panes, so
 * they must already exist. Menu items for showing each frame are routed back through
 * actionPerformed. The layout is saved under one key and restored by resetLayout, and dispose
 * tears the page down.
 */
package callera.sw.app.editors.scene;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockableHolderPanel;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.UIManager;
import javax.swing.border.Border;

import callera.app.actions.SAction;
import callera.app.comp.UI;
import callera.app.comp.util.MenuHelper;
import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.app.actions.DockingActions;
import callera.sw.app.doc.FlatDockingManager;
import callera.sw.app.editors.scene.inspector.InspectorPane;
import callera.sw.app.editors.scene.inventory.InventoryPane;
import callera.sw.app.editors.scene.layers.LayerPane;
import callera.sw.app.editors.scene.palette.ScenePalette;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.scene.SceneModel;

@SuppressWarnings("serial")
public final class SceneMainPage extends DockableHolderPanel implements ActionListener
{	
	/**
	 * Shared by every instance; menu labels and the strings that actionPerformed compares against
	 * both come from it, so they stay in step.
	 */
	private static final LanguagePack lang = LanguagePack.get();

	private Designer canvas;
	private SceneModel model;
	
	private JScrollPane scrollPane;
	
	/**
	 * SIDE_WIDTH is the width of every side frame, and the inspector adds 50 to it, giving 291.
	 */
	private static final int SIDE_WIDTH = 241;
	private static final int FRAME_HEIGHT = 100;
	/**
	 * Passed as the index argument of createModule, which groups the palette and inspector under 1
	 * and the layers and inventory under 2.
	 */
	private static final int TOP_RIGHT = 1;
	private static final int BOTTOM_RIGHT = 2;

	/**
	 * Names the stored layout for both UI.setupDockingManager and save, so all three must use the
	 * same key.
	 */
	private static final String LAYOUT_KEY = "scenedesigner";
	
	//Docking
	private DockingManager dm;
	
	/**
	 * Created at field initialisation so they already exist when initDesigner hands them to the
	 * Designer.
	 */
	private Tools toolbar = new Tools();
	private TopSceneBar topbar = new TopSceneBar();
	private BottomSceneBar bottombar;

	private DockableFrame paletteFrame;
	private DockableFrame layerFrame;
	private DockableFrame inventoryFrame;
	private DockableFrame inspectorFrame;

	private ScenePalette palette;
	private LayerPane layerPane;
	private InventoryPane inventoryPane;
	private InspectorPane inspectorPane;
	
	private JMenuItem showPaletteM;
	private JMenuItem showLayerM;
	private JMenuItem showInventoryM;
	private JMenuItem showInspectorM;

	private SceneEditor editor;
	private CalleraDoc doc;
	
	private SceneTab tab;

	private SAction resetAction;
	
	/**
	 * The palette must be built before initDesigner, because the Designer takes it as an argument.
	 * initDesigner must run before init, because the docking setup adds frames built around
	 * layerPane, inventoryPane and inspectorPane.
	 */
	public SceneMainPage(SceneTab tab, BottomSceneBar bottombar, CalleraDoc doc, RootPaneContainer parent, SceneModel model)
	{
		super(parent);

		this.tab = tab;
		this.bottombar = bottombar;
		this.doc = doc;
		this.model = model;
		
		palette = new ScenePalette(this, model);
		
		initDesigner();
		init();
	}
	
	/**
	 * Picks FlatDockingManager when Lnf.USE_FLATLAF is set and the JIDE default otherwise.
	 */
	@Override
	protected DockingManager createDockingManager(RootPaneContainer rootPaneContainer)
	{
		if (Lnf.USE_FLATLAF)
		{
			return new FlatDockingManager(rootPaneContainer, this);
		}
		else
		{
			return super.createDockingManager(rootPaneContainer);
		}
	}

	/**
	 * The cast throws ClassCastException for any editor that is not a SceneEditor.
	 */
	public void init(AbstractEditor editor)
	{
		this.editor = (SceneEditor) editor;
	}
	
	private void init()
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BG_COLOR), //top
            BorderFactory.createEmptyBorder(8, 8, 8, 8)));

		// UIManager defaults are global, so these tab insets apply to every JideTabbedPane created
		// afterwards, not just those on this page.
		UIManager.put("JideTabbedPane.tabInsets", new Insets(2, 5, 2, 5));
		UIManager.put("JideTabbedPane.tabAreaInsets", new Insets(0, 0, 0, 0));
		UIManager.put("JideTabbedPane.showIconOnTab", Boolean.FALSE);
		
		dm = getDockingManager();
		
		// The lambda places the canvas scroll pane in the centre, the tools on the west and the
		// top bar on the north, then adds the four frames.
		UI.setupDockingManager(
			dm,
			LAYOUT_KEY,
			0,
			() -> {
				dm.getWorkspace().add(scrollPane, BorderLayout.CENTER);
				dm.getWorkspace().add(toolbar, BorderLayout.WEST);
				dm.getWorkspace().add(topbar, BorderLayout.NORTH);
				initModules();              
				dm.setInitBounds(new Rectangle(getLocation().x,getLocation().y, TOP_RIGHT, BOTTOM_RIGHT));
			}
		);
		
		// Strips tab buttons, close buttons and icons from every tabbed pane that the docking
		// manager creates when frames share a side.
		dm.setTabbedPaneCustomizer(tabbedPane -> {
        	tabbedPane.setOpaque(false);
            tabbedPane.setBoldActiveTab(false);
            tabbedPane.setShowTabButtons(false);
            tabbedPane.setShowCloseButton(false);
            tabbedPane.setHideOneTab(false);
            tabbedPane.setUseDefaultShowCloseButtonOnTab(false);
            tabbedPane.setShowCloseButtonOnTab(false);
            tabbedPane.setShowCloseButtonOnSelectedTab(false);
            tabbedPane.setTabPlacement(JideTabbedPane.TOP);
            tabbedPane.setShowIconsOnTab(false);
        });
		
		dm.setShowTitleBar(false);
		dm.getWorkspace().setBackground(Theme.LIGHT_BG_COLOR); 
		
		setBackground(Theme.LIGHT_BG_COLOR);
		
		// Each label becomes the item's default action command, and actionPerformed rebuilds the
		// same string to tell the items apart.
		showPaletteM = new JMenuItem(lang.get("globals.show", new String[] {lang.get("mod.palette")}));
		showLayerM = new JMenuItem(lang.get("globals.show", new String[] {lang.get("mod.layers")}));
		showInventoryM = new JMenuItem(lang.get("globals.show", new String[] {lang.get("mod.inventory")}));
		showInspectorM = new JMenuItem(lang.get("globals.show", new String[] {lang.get("mod.inspector")}));
		
		showPaletteM.addActionListener(this);
		showLayerM.addActionListener(this);
		showInventoryM.addActionListener(this);
		showInspectorM.addActionListener(this);
	}
	
	public void save()
	{
		dm.saveLayoutDataAs(LAYOUT_KEY);
	}

	/**
	 * Reloads the layout data and then writes it back under LAYOUT_KEY, so the reset arrangement
	 * is the one stored for the next session.
	 */
	public void resetLayout()
	{
		dm.loadLayoutData();
		save();
	}
	
	/**
	 * Antialiasing is turned off and the whole area is filled with the light background after the
	 * superclass paints.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setColor(Theme.LIGHT_BG_COLOR);
		g.fillRect(0, 0, getSize().width, getSize().height);
	}
	
	private void initModules()
	{
		// All four frames use side 4. Only the inspector passes false for noBorder, so it alone
		// gets a matte border.
		dm.addFrame(layerFrame = createModule("mod.layers", "res/main/layers.png", SIDE_WIDTH,  FRAME_HEIGHT, 4, BOTTOM_RIGHT, false, layerPane, true));
		dm.addFrame(inventoryFrame = createModule("mod.inventory", "res/main/inventory.png", SIDE_WIDTH,  FRAME_HEIGHT, 4, BOTTOM_RIGHT, false, inventoryPane, true));
		dm.addFrame(paletteFrame = createModule("mod.palette", "res/main/palette.png", SIDE_WIDTH, 220, 4, TOP_RIGHT, false, palette, true));
		dm.addFrame(inspectorFrame = createModule("mod.inspector", "res/main/inspector.png", SIDE_WIDTH + 50,  FRAME_HEIGHT, 4, TOP_RIGHT, false, inspectorPane, false));
	}

	private void initDesigner()
	{
		// Loads each actor type's default animation before the Designer is constructed, so the
		// sprites are ready when it first paints.
		for(ActorInstance ai : model.getActors())
		{
			ai.getActorType().getSprite().loadDefaultAnimation();
		}

		canvas = new Designer(this, model, palette, toolbar, topbar, bottombar);
		topbar.setCanvas(canvas);
		layerPane = new LayerPane(canvas);
		layerPane.revalidate();
		
		inventoryPane = new InventoryPane(canvas.getModel());
		inspectorPane = new InspectorPane(canvas.getModel());

		// Unit increments equal the tile size, so with 32-pixel tiles one arrow click scrolls
		// exactly one tile.
		scrollPane = UI.createScrollPane(canvas);
		canvas.setScrollPane(scrollPane);
		canvas.setViewport(scrollPane.getViewport());
		
		scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BG_COLOR));
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(model.getTileWidth());
		
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.getVerticalScrollBar().setUnitIncrement(model.getTileHeight());
		
		// One listener instance serves both scroll bars and reports movement to the canvas.
		AdjustmentListener scrollListener = new ScrollbarListener(canvas);
		scrollPane.getHorizontalScrollBar().addAdjustmentListener(scrollListener);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(scrollListener);
		
		// A copy of the shared reset action is used so its listener can be this page;
		// actionPerformed matches it by the action's key.
		resetAction = DockingActions.get().resetLayout.getCopy();
		resetAction.setListener(this);
	}

	/**
	 * A null border is passed when noBorder is true. Frames can't be hidden by the user and show
	 * no title bar.
	 */
	private static DockableFrame createModule(String title, String iconURL, int width, int height, int side, int index, boolean autohide, JComponent component, boolean noBorder)
	{
		Border border = noBorder ? null : BorderFactory.createMatteBorder(1, 1, 1, 1, Theme.BORDER_COLOR);
		DockableFrame frame = UI.createDockableFrame(title, null, width, height, side, index, autohide, border, component, Theme.LIGHT_BG_COLOR);
		frame.setOpaque(false);
		frame.setHidable(false);
		frame.setShowTitleBar(false);
		return frame;
	}
	
	public void mountMenu(JMenu menu)
	{
		canvas.mountMenu(menu);
	}
	
	/**
	 * Adds a Windows submenu with the four show items, then the canvas's own view entries, then
	 * the reset item. enableAccelerators is called so the single-key shortcuts become active.
	 */
	public void mountViewMenu(JMenu menu)
	{		
		menu.addSeparator();

		JMenu windowsMenu = new JMenu("Windows");
		
		windowsMenu.add(showPaletteM);
		windowsMenu.add(showInspectorM);
		windowsMenu.add(showLayerM);
		windowsMenu.add(showInventoryM);
		menu.add(windowsMenu);

		canvas.mountViewMenu(menu);
				
		enableAccelerators();

		menu.addSeparator();
		menu.add(MenuHelper.createMenuItem(resetAction));
	}
	
	/**
	 * The keystrokes have no modifier, so P, I, L and N alone open frames. disableAccelerators
	 * clears them so those letters can be typed elsewhere.
	 */
	public void enableAccelerators()
	{
		showPaletteM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
		showInspectorM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, 0));
		showLayerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, 0));
		showInventoryM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, 0));
	}
	
	public void disableAccelerators()
	{
		showPaletteM.setAccelerator(null);
		showInspectorM.setAccelerator(null);
		showLayerM.setAccelerator(null);
		showInventoryM.setAccelerator(null);
	}
	
	/**
	 * Menu items match by comparing the action command with freshly built localized labels, so a
	 * label and its comparison must use the same keys. Unmatched commands are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();

		if(command.equals(lang.get("globals.show", new String[] {lang.get("mod.palette")})))
		{
			dm.showFrame(paletteFrame.getKey(), false);
		}

		else if(command.equals(lang.get("globals.show", new String[] {lang.get("mod.layers")})))
		{
			dm.showFrame(layerFrame.getKey(), false);
		}

		else if(command.equals(lang.get("globals.show", new String[] {lang.get("mod.inspector")})))
		{
			dm.showFrame(inspectorFrame.getKey(), false);
		}

		else if(command.equals(lang.get("globals.show", new String[] {lang.get("mod.inventory")})))
		{
			dm.showFrame(inventoryFrame.getKey(), false);
		}
		
		else if(command.equals(resetAction.getKey()))
		{
			resetLayout();
		}
	}

	public void refreshTilePalette()
	{
		palette.refreshTiles();
	}
	
	public void refreshActorPalette()
	{
		palette.refreshActors();
	}
	
	public void repaintCurrentScene()
	{
		canvas.repaint();
	}
	
	public SceneModel getModel()
	{
		return model;
	}

	/**
	 * Looks frames up by the same strings given as titles to createModule.
	 */
	public void flipToPalette()
	{
		dm.showFrame("mod.palette");
	}

	public void flipToInspector()
	{
		dm.showFrame("mod.inspector");
	}

	public void flipToLayer()
	{
		dm.showFrame("mod.layers");
	}

	/**
	 * Components are removed and the docking manager is disposed before the panes. References are
	 * then cleared, so later calls that reach canvas or dm throw NullPointerException; dispose
	 * must be the last call on the page.
	 */
	public void dispose()
	{
		removeAll();
		dm.dispose();
		canvas.dispose();
		topbar.dispose();
		toolbar.dispose();
		inventoryPane.dispose();
		inspectorPane.dispose();

		editor = null;
		canvas = null;
		dm = null;
		tab = null;
		topbar = null;
		bottombar = null;
		toolbar = null;
		doc = null;
		model = null;
		palette = null;
		layerPane = null;
		layerFrame = null;
		paletteFrame = null;
	}
	
	public SceneTab getTab()
	{
		return tab;
	}
	
	public Designer getCanvas()
	{
		return canvas;
	}
	
	public CalleraDoc getDocument()
	{
		return doc;
	}
	
	public AbstractEditor getEditor()
	{
		return editor;
	}
}
