/*
 * Builds the toolbar above the scene designer and the menu items that mirror it. It holds toggle
 * buttons for layer mode, working mode and view options, plus two GroupButton push buttons for
 * full-scene capture and grid editing. Every button reports to actionPerformed, which checks the
 * event source and forwards the change to the Designer passed to setCanvas. Since those handlers
 * use canvas directly, setCanvas must run before any button or bound menu item fires. Menu items
 * made by MenuHelper from the buttons are grouped the same way and placed into outside menus by
 * mountMenu and mountViewMenu.
 */
package callera.sw.app.editors.scene;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import callera.app.actions.SAction;
import callera.app.comp.FlatPaintPanel;
import callera.app.comp.GroupButton;
import callera.app.comp.PunchIconFactory;
import callera.app.comp.UI;
import callera.app.comp.util.MenuHelper;
import callera.app.io.IconLoader;
import callera.app.lnf.Lnf;
import callera.app.main.AppCapabilities;
import callera.core.SWC;
import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.dialogs.GridProperties;
import callera.sw.app.main.Menu;

@SuppressWarnings("serial")
public final class TopSceneBar extends FlatPaintPanel implements ActionListener
{
	/**
	 * One language pack shared by all instances; every label and tooltip is looked up through it.
	 */
	private static final LanguagePack lang = LanguagePack.get();
	
	private final JLabel layerLabel;
	private final JLabel modeLabel;
	
	/**
	 * Layer-mode pair; the constructor puts both in one ButtonGroup, so selecting one clears the
	 * other.
	 */
	private final JToggleButton oneLayer;
	private final JToggleButton allLayers;
	
	/**
	 * Working-mode buttons, all in one ButtonGroup; each one maps to a workWith call on the canvas
	 * in actionPerformed.
	 */
	private final JToggleButton allTypes;
	private final JToggleButton tiles;
	private final JToggleButton actors;
	private final JToggleButton joints;
	/**
	 * Assigned in one of the two branches of the terrain capability check in the constructor.
	 */
	private JToggleButton regions;
	private final JToggleButton terrainRegions;
	
	private final GroupButton capture;
	private final JToggleButton screenBounds;
	private final JToggleButton grid;
	private final GroupButton gridEdit;
	private final JToggleButton autoSnap;
	private final JToggleButton effects;
	private final JToggleButton anim;
	
	/**
	 * Radio menu items bound to the toggle buttons above, kept in their own ButtonGroups that
	 * match the button groups.
	 */
	private final JRadioButtonMenuItem oneLayerM;
	private final JRadioButtonMenuItem allLayersM;
	private final JRadioButtonMenuItem allTypesM;
	private final JRadioButtonMenuItem tilesM;
	private final JRadioButtonMenuItem actorsM;
	private final JRadioButtonMenuItem jointsM;
	private final JRadioButtonMenuItem regionsM;
	private final JRadioButtonMenuItem terrainRegionsM;
	
	private final JMenuItem captureM;
	private final JMenuItem animM;
	private final JMenuItem effectsM;
	private final JMenuItem screenBoundsM;
	private final JMenuItem gridM;
	private final JMenuItem gridEditM;

	/**
	 * Replaces the button's icon with a punched copy of the action's icon image. The cast means
	 * the action's icon must be an ImageIcon, or a ClassCastException is thrown.
	 */
	private static void createPunchIcon(JToggleButton button, SAction action)
	{
		button.setIcon(PunchIconFactory.createPunchedIcon(((ImageIcon)action.getIcon()).getImage(), 2));
	}
	
	/**
	 * Same as the overload above, but starts from an icon that is already loaded.
	 */
	private static void createPunchIcon(JToggleButton button, ImageIcon icon)
	{
		button.setIcon(PunchIconFactory.createPunchedIcon(icon.getImage(), 2));
	}
	
	/**
	 * Set only through setCanvas and cleared by dispose; most handlers and the switchTo methods
	 * dereference it without a null check.
	 */
	private Designer canvas;
	
	public TopSceneBar()
	{
		super(FlatPaintPanel.BUTTON_BAR, true);
		setBorder(BorderFactory.createEmptyBorder());
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		
		layerLabel = UI.createToolbarLabel(lang.get("scene.mode.layer"));
		modeLabel = UI.createToolbarLabel(lang.get("scene.mode.working"));
		
		SceneEditorActions actions = SceneEditorActions.get();
		
		oneLayer = UI.createGroupToggleButton(1, actions.toolsOneLayer, lang.get("tools.onelayer"));
		
		allLayers = UI.createGroupToggleButton(3, actions.toolsAllLayers, lang.get("tools.alllayers"));
		
		// Text is cleared after creation so the bar shows icons only.
		oneLayer.setText("");
		allLayers.setText("");
		oneLayer.addActionListener(this);
		allLayers.addActionListener(this);
		
		// Starts in all-layers mode; the buttons are not grouped yet, so both states are set
		// explicitly.
		oneLayer.setSelected(false);
		allLayers.setSelected(true);
		
		allTypes = UI.createGroupToggleButton(1, actions.toolsObjectsAll, lang.get("tools.all"));
		
		tiles = UI.createGroupToggleButton(2, actions.toolsObjectsTiles, lang.get("tools.tiles"));
		
		actors = UI.createGroupToggleButton(2, actions.toolsObjectsActors, lang.get("tools.actors"));
		
		joints = UI.createGroupToggleButton(2, actions.toolsObjectsJoints, lang.get("tools.joints"));
		
		// The first argument for regions depends on the same capability that decides whether
		// terrainRegions is added right after it in the bar.
		if(SWC.get(AppCapabilities.class).sceneCustomTerrainEnabled())
		{
			regions = UI.createGroupToggleButton(2, actions.toolsObjectsRegions, lang.get("tools.regions"));
		}
		
		else
		{
			regions = UI.createGroupToggleButton(3, actions.toolsObjectsRegions, lang.get("tools.regions"));	
		}
		
		terrainRegions = UI.createGroupToggleButton(3, actions.toolsObjectsTerrainRegions, lang.get("tools.terrain.regions"));
		
		allTypes.setText("");
		tiles.setText("");
		actors.setText("");
		joints.setText("");
		regions.setText("");
		terrainRegions.setText("");
		allTypes.addActionListener(this);
		tiles.addActionListener(this);
		actors.addActionListener(this);
		joints.addActionListener(this);
		regions.addActionListener(this);
		terrainRegions.addActionListener(this);
		
		// Starts in all-types mode, which matches the canvas call that allTypes sends,
		// workWithActorsAndTiles.
		allTypes.setSelected(true);
		tiles.setSelected(false);
		actors.setSelected(false);
		joints.setSelected(false);
		regions.setSelected(false);
		terrainRegions.setSelected(false);
		
		Dimension d = new Dimension(30, 23);
		
		capture = new GroupButton(6);
		capture.setAction(actions.toolsCapture);
		capture.setText("");
		capture.addActionListener(this);
		capture.setTargetHeight(23);
		// Without FlatLaf the margin is removed and min, preferred and max sizes are all set to
		// 30x23, so BoxLayout cannot stretch or shrink the button.
		if(!Lnf.USE_FLATLAF)
		{
			capture.setMargin(new Insets(0, 0, 0, 0));
			capture.setMinimumSize(d);
			capture.setPreferredSize(d);
			capture.setMaximumSize(d);
		}
		
		screenBounds = UI.createGroupToggleButton(1, actions.toolsToggleScreenBounds, lang.get("tools.screen"));
		
		screenBounds.setText("");
		screenBounds.addActionListener(this);
		screenBounds.setSelected(false);
		createPunchIcon(screenBounds, actions.toolsToggleScreenBounds);
		screenBounds.setToolTipText(lang.get("bar.screen", new String[]{lang.get("show")}));
		
		grid = UI.createGroupToggleButton(3, actions.toolsToggleGrid, lang.get("tools.grid"));
		
		grid.setText("");
		grid.addActionListener(this);
		grid.setSelected(false);
		createPunchIcon(grid, actions.toolsToggleGrid);
		grid.setToolTipText(lang.get("bar.grid", new String[]{lang.get("show")}));
		
		// d is reused with a new 25x21 size for gridEdit, whose target height is 21 to match.
		d = new Dimension(25, 21);
		
		gridEdit = new GroupButton(6);
		gridEdit.setAction(actions.toolsEditGrid);
		gridEdit.setText("");
		gridEdit.addActionListener(this);
		gridEdit.setTargetHeight(21);
		if(!Lnf.USE_FLATLAF)
		{
			gridEdit.setMargin(new Insets(0, 0, 0, 0));
			gridEdit.setMinimumSize(d);
			gridEdit.setPreferredSize(d);
			gridEdit.setMaximumSize(d);
		}
			
		autoSnap = UI.createGroupToggleButton(0, actions.toolsToggleAutoSnap, lang.get("tools.autoSnap"));
		
		autoSnap.setText("");
		autoSnap.addActionListener(this);
		autoSnap.setSelected(false);
		autoSnap.setToolTipText(lang.get("bar.autoSnap", new String[]{lang.get("show")}));
		
		effects = UI.createGroupToggleButton(0, actions.toolsToggleEffects, lang.get("tools.effects"));
		
		effects.setText("");
		effects.addActionListener(this);
		effects.setSelected(false);
		effects.setToolTipText(lang.get("tools.effects"));
		
		anim = UI.createGroupToggleButton(0, actions.toolsToggleAnimations, lang.get("tools.anim"));
		
		anim.setText("");
		anim.addActionListener(this);
		anim.setSelected(false);
		// Starts with the play image; actionPerformed swaps between the play and pause images on
		// each toggle.
		createPunchIcon(anim, IconLoader.loadIcon("res/common/play.png"));
		anim.setToolTipText(lang.get("bar.anim", new String[]{lang.get("globals.play")}));
		
		ButtonGroup group = new ButtonGroup();
		group.add(oneLayer);
		group.add(allLayers);
		
		ButtonGroup group2 = new ButtonGroup();
		group2.add(allTypes);
		group2.add(tiles);
		group2.add(actors);
		group2.add(joints);
		// regions and terrainRegions are always created and grouped, even when the capability
		// checks below leave terrainRegions or joints out of the bar.
		group2.add(regions);
		group2.add(terrainRegions);
		
		addSpacing();
		add(layerLabel);
		addSpacing();
		add(oneLayer);
		add(allLayers);
		
		addSpacing();
		addSpacing();
		add(modeLabel);
		addSpacing();
		add(allTypes);
		add(tiles);
		add(actors);
		
		if(SWC.get(AppCapabilities.class).sceneJointsEnabled())
		{
			add(joints);
		}
		
		add(regions);
		
		if(SWC.get(AppCapabilities.class).sceneCustomTerrainEnabled())
		{
			add(terrainRegions);
		}
		
		// Glue takes the spare width, pushing capture and the view toggles to the right edge.
		add(Box.createHorizontalGlue());
		add(capture);
		addSpacing();
		add(screenBounds);
		add(grid);
		addSpacing();
		add(gridEdit);
		addSpacing();
		add(autoSnap);
		addSpacing();
		add(anim);
		addPadding();
		add(effects);
		addPadding();
		
		// The group variables are reused for new groups that hold the menu items, so each menu
		// group keeps a single selection just like the button groups.
		group = new ButtonGroup();
		group.add(oneLayerM = MenuHelper.createBoundRadioMenuItem(oneLayer));
		group.add(allLayersM = MenuHelper.createBoundRadioMenuItem(allLayers));
		
		group2 = new ButtonGroup();
		group2.add(allTypesM = MenuHelper.createBoundRadioMenuItem(allTypes));
		group2.add(tilesM = MenuHelper.createBoundRadioMenuItem(tiles));
		group2.add(actorsM = MenuHelper.createBoundRadioMenuItem(actors));
		group2.add(jointsM = MenuHelper.createBoundRadioMenuItem(joints));
		group2.add(regionsM = MenuHelper.createBoundRadioMenuItem(regions));
		group2.add(terrainRegionsM = MenuHelper.createBoundRadioMenuItem(terrainRegions));
		
		// Plain menu items bound to the push buttons and view toggles; autoSnap gets none.
		captureM = MenuHelper.createBoundMenuItem(capture);
		animM = MenuHelper.createBoundMenuItem(anim);
		effectsM = MenuHelper.createBoundMenuItem(effects);
		screenBoundsM = MenuHelper.createBoundMenuItem(screenBounds);
		gridM = MenuHelper.createBoundMenuItem(grid);
		gridEditM = MenuHelper.createBoundMenuItem(gridEdit);
		
		// Capture's T shortcut is set here, outside enableAccelerators, so disableAccelerators
		// leaves it in place.
		Menu.setAccelerator(captureM, KeyEvent.VK_T, false);
		
		// Default shortcuts are on from construction.
		enableAccelerators();
	}
	
	/**
	 * Adds the capture item and the layer and working mode submenus to the given menu.
	 */
	
	public void mountMenu(JMenu menu)
	{
		// The capability checks below match the constructor, so the menu lists the same working
		// modes as the bar.
		menu.addSeparator();
		
		menu.add(captureM);
		
		menu.addSeparator();
		
		JMenu layerModeMenu = new JMenu(lang.get("scene.mode.layer"));
		layerModeMenu.add(oneLayerM);
		layerModeMenu.add(allLayersM);
		menu.add(layerModeMenu);
		
		JMenu workingModeMenu = new JMenu(lang.get("scene.mode.working"));
		workingModeMenu.add(allTypesM);
		workingModeMenu.add(tilesM);
		workingModeMenu.add(actorsM);
		
		if(SWC.get(AppCapabilities.class).sceneJointsEnabled())
		{
			workingModeMenu.add(jointsM);
		}
		
		workingModeMenu.add(regionsM);
		
		if(SWC.get(AppCapabilities.class).sceneCustomTerrainEnabled())
		{
			workingModeMenu.add(terrainRegionsM);
		}
		
		menu.add(workingModeMenu);
	}
	
	/**
	 * Puts the view toggles into a scene submenu, with animation and effects after a separator.
	 */
	public void mountViewMenu(JMenu menu)
	{
		JMenu sceneMenu = new JMenu(lang.get("library.scene"));
		sceneMenu.add(screenBoundsM);
		sceneMenu.add(gridM);
		sceneMenu.add(gridEditM);
		sceneMenu.addSeparator();
		sceneMenu.add(animM);
		sceneMenu.add(effectsM);
		
		menu.add(sceneMenu);
	}
	
	/**
	 * Digits 1 to 8 with no modifier pick the modes in bar order, C toggles screen bounds and G
	 * toggles the grid. jointsM and terrainRegionsM get keys even when mountMenu leaves them out.
	 */
	public void enableAccelerators()
	{
		oneLayerM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, 0));
		allLayersM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, 0));
		allTypesM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, 0));
		tilesM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, 0));
		actorsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, 0));
		jointsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, 0));
		regionsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7, 0));
		terrainRegionsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8, 0));
		screenBoundsM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, 0));
		gridM.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
	}
	
	/**
	 * Clears the shortcuts set by enableAccelerators, and also clears animM and effectsM, which
	 * that method never sets.
	 */
	public void disableAccelerators()
	{
		oneLayerM.setAccelerator(null);
		allLayersM.setAccelerator(null);
		allTypesM.setAccelerator(null);
		tilesM.setAccelerator(null);
		actorsM.setAccelerator(null);
		jointsM.setAccelerator(null);
		regionsM.setAccelerator(null);
		terrainRegionsM.setAccelerator(null);
		animM.setAccelerator(null);
		effectsM.setAccelerator(null);
		screenBoundsM.setAccelerator(null);
		gridM.setAccelerator(null);
	}
	
	/**
	 * Adds a 6-pixel gap, narrower than addSpacing's 8-pixel gap; both are 30 pixels tall.
	 */
	private void addPadding()
	{
		add(Box.createRigidArea(new Dimension(6, 30)));
	}
	
	private void addSpacing()
	{
		add(Box.createRigidArea(new Dimension(8, 30)));
	}
	
	/**
	 * Only the grid button gets outside listeners; they run alongside this bar's own handler,
	 * which changes only the grid tooltip.
	 */
	public void addListener(ActionListener e)
	{
		grid.addActionListener(e);
	}
	
	public void removeListener(ActionListener e)
	{
		grid.removeActionListener(e);
	}
	
	public JToggleButton getGridButton()
	{
		return grid;
	}
	
	/**
	 * setSelected does not fire an ActionEvent, so the canvas is told directly. The ButtonGroup
	 * still clears the other working-mode buttons.
	 */
	public void switchToActorsAndTiles()
	{
		allTypes.setSelected(true);
		canvas.workWithActorsAndTiles();
	}
	
	public void switchToJoints()
	{
		joints.setSelected(true);
		canvas.workWithJoints();
	}
	
	public void switchToRegions()
	{
		regions.setSelected(true);
		canvas.workWithRegions();
	}
	
	public void switchToTerrainRegions()
	{
		terrainRegions.setSelected(true);
		canvas.workWithTerrainRegions();
	}
	
	/**
	 * Covers the three buttons for tiles and actors; joints, regions and terrainRegions have their
	 * own enable and disable pairs.
	 */
	public void enableNormal()
	{
		allTypes.setEnabled(true);
		tiles.setEnabled(true);
		actors.setEnabled(true);
	}
	
	public void disableNormal()
	{
		allTypes.setEnabled(false);
		tiles.setEnabled(false);
		actors.setEnabled(false);
	}
	
	public void enableJoints()
	{
		joints.setEnabled(true);
	}
	
	public void disableJoints()
	{
		joints.setEnabled(false);
	}
	
	public void enableRegions()
	{
		regions.setEnabled(true);
	}
	
	public void disableRegions()
	{
		regions.setEnabled(false);
	}
	
	public void enableTerrainRegions()
	{
		terrainRegions.setEnabled(true);
	}
	
	public void disableTerrainRegions()
	{
		terrainRegions.setEnabled(false);		
	}
	
	/**
	 * Reads the grid toggle's current state; the bar keeps no copy of it.
	 */
	public boolean showGrid()
	{
		return grid.isSelected();
	}
	
	public boolean showScreenBounds()
	{
		return screenBounds.isSelected();
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// GroupButton sources are cast to JButton and handled as push buttons; the JToggleButton
		// branch handles everything else.
		if(e.getSource() instanceof GroupButton)
		{
			JButton button = (JButton) e.getSource();
			if(button.equals(capture))
			{
				// The zoom is set to 1.0 only for the capture, then put back. For example, at zoom
				// 0.5 the scene is captured at 1.0 and the view returns to 0.5.
				float oldZoomScale = canvas.getZoomScale();
				
				//Capture at full resolution
				canvas.setZoomScale(1.0f);
				canvas.captureFullScene();
				
				//Restore the canvas zoom scale to what it was
				canvas.setZoomScale(oldZoomScale);
			}
			
			else if(button.equals(gridEdit))
			{
				// getMousePosition returns null when the pointer is not over this bar, for
				// instance when the grid edit is triggered from its menu item; in that case the
				// grid dialog opens just below the grid edit button.
				Point p = getMousePosition();
				
				if(p == null)
				{
					p = new Point(gridEdit.getX(), gridEdit.getY() + gridEdit.getHeight());
				}
				
				// gridEdit's x and y are relative to this bar, its parent, so both the mouse point
				// and the fallback point are converted from this bar to screen coordinates.
				SwingUtilities.convertPointToScreen(p, this);
				
				GridProperties.show(canvas.getModel(), p);
			}
		}
		
		else if(e.getSource() instanceof JToggleButton)
		{
			JToggleButton button = (JToggleButton) e.getSource();
			
			// Only the tooltip changes here. Selected gives the bar.grid text filled with hide,
			// unselected fills it with show.
			if(button.equals(grid))
			{
				if(button.isSelected())
				{
					button.setToolTipText(lang.get("bar.grid", new String[]{lang.get("hide")}));
				}
				
				else
				{
					button.setToolTipText(lang.get("bar.grid", new String[]{lang.get("show")}));
				}
			}
			
			// Separate if tests, not else-if; a source matches at most one field, so only one
			// block runs.
			if(button.equals(screenBounds))
			{
				canvas.repaint();
				
				if(button.isSelected())
				{
					button.setToolTipText(lang.get("bar.screen", new String[]{lang.get("hide")}));
				}
				
				else
				{
					button.setToolTipText(lang.get("bar.screen", new String[]{lang.get("show")}));
				}
			}
			
			// The play or pause image is loaded again on every toggle before it is punched.
			if(button.equals(anim))
			{			
				canvas.repaint();
				
				if(button.isSelected())
				{
					button.setToolTipText(lang.get("bar.anim", new String[]{lang.get("globals.pause")}));
					createPunchIcon(anim, IconLoader.loadIcon("res/common/pause.png"));
					canvas.setAnimationState(true);
				}
				
				else
				{
					button.setToolTipText(lang.get("bar.anim", new String[]{lang.get("globals.play")}));
					createPunchIcon(anim, IconLoader.loadIcon("res/common/play.png"));
					canvas.setAnimationState(false);
				}
			}
			
			if(button.equals(effects))
			{
				canvas.repaint();
				
				// The effects state follows the toggle; for example, selecting it calls
				// setEffectsState(true).
				canvas.setEffectsState(button.isSelected());
			}
			
			if(button.equals(autoSnap))
			{
				// Nothing is passed from the button; the selection controller is only told to
				// refresh snap-to-grid.
				canvas.getSelectionController().refreshSnapToGrid();
			}
			
			// Layer changes repaint at once; the working-mode calls below do not repaint here.
			if(button.equals(oneLayer))
			{
				canvas.workOnCurrentLayer();
				canvas.repaint();
			}
			
			if(button.equals(allLayers))
			{
				canvas.workOnAllLayers();
				canvas.repaint();
			}
			
			if(button.equals(allTypes))
			{
				canvas.workWithActorsAndTiles();
			}
			
			if(button.equals(tiles))
			{
				canvas.workWithTiles();
			}
			
			if(button.equals(actors))
			{
				canvas.workWithActors();
			}
			
			if(button.equals(joints))
			{
				canvas.workWithJoints();
			}
			
			if(button.equals(regions))
			{
				canvas.workWithRegions();
			}
			
			if(button.equals(terrainRegions))
			{
				canvas.workWithTerrainRegions();
			}
		}
	}
	
	/**
	 * Must be called before the bar is used; see the canvas field.
	 */
	public void setCanvas(Designer canvas)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Removes every child component and drops the canvas, so no handler may fire afterwards.
	 */
	public void dispose()
	{
		removeAll();
		canvas = null;
	}
	
	/**
	 * Getters return the live buttons; calling setSelected on them fires no ActionEvent, so the
	 * canvas is not updated.
	 */
	public JToggleButton getOneLayer()
	{
		return oneLayer;
	}
	
	public JToggleButton getAllLayers()
	{
		return allLayers;
	}
	
	public JToggleButton getAllTypes()
	{
		return allTypes;
	}
	
	public JToggleButton getTiles()
	{
		return tiles;
	}
	
	public JToggleButton getActors()
	{
		return actors;
	}
	
	public JToggleButton getJoints()
	{
		return joints;
	}
	
	public JToggleButton getRegions()
	{
		return regions;
	}
	
	public JToggleButton getTerrainRegions()
	{
		return terrainRegions;
	}
	
	public GroupButton getCapture()
	{
		return capture;
	}
	
	public JToggleButton getAnim()
	{
		return anim;
	}
	
	public JToggleButton getEffects()
	{
		return effects;
	}
	
	public JToggleButton getAutoSnap()
	{
		return autoSnap;
	}
	public JToggleButton getScreenBounds()
	{
		return screenBounds;
	}
	
	/**
	 * Returns the same button as getGridButton.
	 */
	public JToggleButton getGrid()
	{
		return grid;
	}
}
