/*
 * Builds the scene editor's vertical, fixed toolbar of toggle buttons, one per Tool value, all
 * joined in one ButtonGroup so that only one tool is selected at a time. Related tools (column and
 * row edits, joints, regions, terrain regions) are folded into dropdown sets in which only the
 * last-chosen member is visible, and a popup menu lists every member. Callers attach
 * ActionListeners through addListener, which covers both buttons and menu items. They read the
 * current tool with using or the usingAdd helpers. The joint and terrain sets are built only when
 * the app capabilities enable them; otherwise those buttons stay hidden.
 */
package callera.sw.app.editors.scene;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.ToolbarToggleButton;
import callera.app.comp.UI;
import callera.app.lnf.Gradient;
import callera.app.lnf.IGradient;
import callera.app.lnf.Lnf;
import callera.app.lnf.Theme;
import callera.app.main.AppCapabilities;
import callera.core.SWC;

public final class Tools extends JToolBar
{
	private static final int SPACING_HEIGHT = 8;
	/**
	 * The toolbar is pinned to this width through setSize, setMaximumSize and setPreferredSize at
	 * the end of the constructor.
	 */
	private static final int BAR_WIDTH = 33;
	
	/**
	 * Every button from createButton joins this group, which makes tool selection exclusive;
	 * dispose sets it to null.
	 */
	private ButtonGroup group;

	public enum Tool
	{
		SELECT, PENCIL, RECTANGLE, FILL,
		INSERT_COL, INSERT_ROW, REMOVE_COL, REMOVE_ROW,

		STICK_JOINT, HINGE_JOINT, SLIDING_JOINT,
		
		BOX_REGION, CIRCLE_REGION, POLY_REGION,
		BOX_TERRAIN, CIRCLE_TERRAIN, POLY_TERRAIN,

		ZOOM_IN, ZOOM_OUT
	}
	
	/**
	 * The constructor puts an entry here for each Tool value, and using and use look buttons up
	 * here.
	 */
	private final HashMap<Tool, AbstractButton> buttons = new HashMap<>();

	private final AbstractButton insertCol, insertRow, removeCol, removeRow;
	private final AbstractButton stickJoint, hingeJoint, slidingJoint;
	private final AbstractButton boxRegion, circleRegion, polyRegion;
	private final AbstractButton boxTerrain, circleTerrain, polyTerrain;
	
	/**
	 * Each set holds the members of one dropdown, and selectedButtonInGroup shows one of them;
	 * menuItems gathers every popup item so addListener can reach them.
	 */
	private final HashSet<AbstractButton> dimensionsGroup = new HashSet<>();
	private final HashSet<AbstractButton> jointsGroup = new HashSet<>();
	private final HashSet<AbstractButton> regionsGroup = new HashSet<>();
	private final HashSet<AbstractButton> terrainsGroup = new HashSet<>();
	private final HashSet<JMenuItem> menuItems = new HashSet<>();
	
	public Tools()
	{
		super(SwingConstants.VERTICAL);
		setFloatable(false);
		
		// paintComponent casts the background to IGradient on this same non-FlatLaf path.
		if(!Lnf.USE_FLATLAF)
			setBackground(new Gradient(0xf8f8f8, 0xe8e8e8));
		
		group = new ButtonGroup();
				
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 1, 1, 0, Theme.BG_COLOR),
			BorderFactory.createEmptyBorder(3, 3, 3, 3)
		));
		setLayout(new FlowLayout(FlowLayout.CENTER, 0, 3));
		
		SceneEditorActions actions = SceneEditorActions.get();
		EditorActions editorActions = EditorActions.get();
				
		//==========================================================
		// Creating Actual Tools
		//==========================================================
		createButton(Tool.SELECT,    actions.toolsSelect);
		// FlowLayout places components in the order they are added, so this order is the
		// top-to-bottom order on screen.
		createButton(Tool.PENCIL,    actions.toolsPencil);
		createButton(Tool.RECTANGLE, actions.toolsRectangle);
		createButton(Tool.FILL,      actions.toolsFill);
		addSpacing();
		
		insertCol = createButton(Tool.INSERT_COL, actions.toolsInsertColumn);
		insertRow = createButton(Tool.INSERT_ROW, actions.toolsInsertRow);
		removeCol = createButton(Tool.REMOVE_COL, actions.toolsDeleteColumn);
		removeRow = createButton(Tool.REMOVE_ROW, actions.toolsDeleteRow);
		addSpacing();
		
		stickJoint   = createButton(Tool.STICK_JOINT,   actions.toolsStick);
		hingeJoint   = createButton(Tool.HINGE_JOINT,   actions.toolsHinge);
		slidingJoint = createButton(Tool.SLIDING_JOINT, actions.toolsSliding);
		
		boxRegion      = createButton(Tool.BOX_REGION,    actions.toolsRegionBox);
		circleRegion   = createButton(Tool.CIRCLE_REGION, actions.toolsRegionCircle);
		polyRegion     = createButton(Tool.POLY_REGION,   actions.toolsRegionPolygon);
		
		boxTerrain     = createButton(Tool.BOX_TERRAIN,    actions.toolsTerrainRegionBox);
		circleTerrain  = createButton(Tool.CIRCLE_TERRAIN, actions.toolsTerrainRegionCircle);
		polyTerrain    = createButton(Tool.POLY_TERRAIN,   actions.toolsTerrainRegionPolygon);
		addSpacing();
		
		createButton(Tool.ZOOM_IN,  editorActions.toolsZoomIn);
		createButton(Tool.ZOOM_OUT, editorActions.toolsZoomOut);
		
		//========================================================
		// Setting up the groups
		//========================================================
		addToGroup(new AbstractButton[] {insertCol, insertRow, removeCol, removeRow}, dimensionsGroup);

		// When joints are disabled, the buttons still sit in the map and the ButtonGroup but are
		// hidden, so using(STICK_JOINT) stays callable.
		if(SWC.get(AppCapabilities.class).sceneJointsEnabled())
			addToGroup(new AbstractButton[] {stickJoint, hingeJoint, slidingJoint}, jointsGroup);
		else
		{
			stickJoint.setVisible(false);
			hingeJoint.setVisible(false);
			slidingJoint.setVisible(false);
		}
		
		addToGroup(new AbstractButton[] {boxRegion, circleRegion, polyRegion}, regionsGroup);
		
		if(SWC.get(AppCapabilities.class).sceneCustomTerrainEnabled())
			addToGroup(new AbstractButton[] {boxTerrain, circleTerrain, polyTerrain}, terrainsGroup);
		else
		{
			boxTerrain.setVisible(false);
			circleTerrain.setVisible(false);
			polyTerrain.setVisible(false);
		}

		//===========================================================
		// Setup default buttons to show
		//===========================================================
		selectedButtonInGroup(insertCol, dimensionsGroup);
		
		if(SWC.get(AppCapabilities.class).sceneJointsEnabled())
			selectedButtonInGroup(stickJoint, jointsGroup);
		
		selectedButtonInGroup(boxRegion, regionsGroup);
		
		if(SWC.get(AppCapabilities.class).sceneCustomTerrainEnabled())
			selectedButtonInGroup(boxTerrain, terrainsGroup);
		
		//===========================================================
		// Default tool and fixed size of the toolbar
		//===========================================================
		buttons.get(Tool.SELECT).setSelected(true);
		
		setSize(BAR_WIDTH, 1);
		setMaximumSize(new Dimension(BAR_WIDTH, 1));
		setPreferredSize(new Dimension(BAR_WIDTH, 1));
	}
	
	/**
	 * Gives a set one shared popup; each member becomes a dropdown button and gets a menu item
	 * that copies its tooltip text and icon. Choosing either the button or its item selects that
	 * button and makes it the only visible member of the set.
	 */
	private void addToGroup(AbstractButton[] buttonArray, Set<AbstractButton> set)
	{
		final JPopupMenu menu = new JPopupMenu();
		
		for(AbstractButton button : buttonArray)
		{
			((ToolbarToggleButton) button).makeDropdown();
			JMenuItem item = new JMenuItem();
			item.setText(button.getToolTipText());
			item.setIcon(button.getIcon());
			
			menu.add(item);
			menuItems.add(item);
			
			button.addActionListener((e) -> { button.setSelected(true); selectedButtonInGroup(button, set); });
			// setSelected on the button deselects the previous tool through the ButtonGroup; only
			// the item's own action listeners fire here, not the button's.
			item.addActionListener((e) -> { button.setSelected(true); selectedButtonInGroup(button, set); });
		}
		
		for(final AbstractButton button : buttonArray)
		{
			set.add(button);
			
			button.addMouseListener(new MouseAdapter()
			{
				private void maybeShowPopup(MouseEvent e)
				{
					// Popup triggers differ by platform between press and release, hence the check
					// on both; a double click also opens the menu.
					if (e.isPopupTrigger() || e.getClickCount() > 1)
					{
						menu.show(button, e.getX(), e.getY());
						e.consume();
					}
				}
				
				@Override
				public void mousePressed(MouseEvent e)
				{
					maybeShowPopup(e);
				}
				
				@Override
				public void mouseReleased(MouseEvent e)
				{
					maybeShowPopup(e);
				}
			});
		}
	}
	
	/**
	 * Hides every member of the set, then shows b. Picking polyRegion, for example, hides
	 * boxRegion and circleRegion, so the regions slot shows the polygon tool.
	 */
	private static void selectedButtonInGroup(AbstractButton b, Set<AbstractButton> set)
	{
		for(AbstractButton button : set)
		{
			button.setVisible(false);
		}
		
		b.setVisible(true);
	}

	/**
	 * Records the button in the map, toolbar and ButtonGroup, and returns it so the constructor
	 * can keep it in a field.
	 */
	private AbstractButton createButton(Tool t, SAction action)
	{
		AbstractButton button = UI.createToolbarToggleButton(action);
		buttons.put(t, button);
		add(button);
		group.add(button);
		return button;
	}
	
	/**
	 * The separator is a thin gray 25x1 panel between two struts of SPACING_HEIGHT pixels.
	 */
	private void addSpacing()
	{
		JPanel panel = new JPanel();
		panel.setBackground(Color.GRAY);
		panel.setPreferredSize(new Dimension(25, 1));
		add(Box.createVerticalStrut(SPACING_HEIGHT));
		add(panel);
		add(Box.createVerticalStrut(SPACING_HEIGHT));
	}
	
	/**
	 * The listener hears both every tool button and every dropdown item; a menu pick reaches it
	 * through the item, because setSelected on the button fires no action event.
	 */
	public void addListener(ActionListener listener)
	{
		for(JMenuItem item : menuItems)
		{
			item.addActionListener(listener);
		}
		
		for(AbstractButton item : buttons.values())
		{
			item.addActionListener(listener);
		}
	}
	
	public void removeListener(ActionListener listener)
	{
		for(JMenuItem item : menuItems)
		{
			item.removeActionListener(listener);
		}
		
		for(AbstractButton item : buttons.values())
		{
			item.removeActionListener(listener);
		}
	}
	
	public boolean using(Tool t)
	{
		// The ButtonGroup allows at most one selected button, so at most one Tool reports true
		// here.
		return buttons.get(t).isSelected();
	}
	
	public void use(Tool t)
	{
		// doClick fires the button's action listeners, which include the addToGroup handler that
		// shows it in its set and any listener added through addListener.
		buttons.get(t).doClick();
	}
	
	public boolean usingAddJoint()
	{
		// True when any of the three joint buttons is selected, whichever one the dropdown
		// currently shows.
		return using(Tool.STICK_JOINT) || using(Tool.HINGE_JOINT) || using(Tool.SLIDING_JOINT);
	}
	
	public boolean usingAddRegion()
	{
		return using(Tool.BOX_REGION) || using(Tool.CIRCLE_REGION) || using(Tool.POLY_REGION);
	}
	
	public boolean usingAddTerrainRegion()
	{
		return using(Tool.BOX_TERRAIN) || using(Tool.CIRCLE_TERRAIN) || using(Tool.POLY_TERRAIN);
	}
	
	public boolean usingZoom()
	{
		return using(Tool.ZOOM_IN) || using(Tool.ZOOM_OUT);
	}
	
	public void dispose()
	{
		// Only the toolbar's children and the group are released; the buttons map still holds its
		// buttons.
		removeAll();
		group = null;
	}
	
	@Override
	protected void paintComponent(Graphics g)
	{
		if(Lnf.USE_FLATLAF)
		{
			super.paintComponent(g);
			return;
		}
		
		// Fills the whole component with a gradient running across its width instead of calling
		// super.
		IGradient gradient = (IGradient) getBackground();
		((Graphics2D) g).setPaint(gradient.createHorizontalGradient(0, getWidth()));
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
