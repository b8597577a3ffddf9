/*
 * Mouse and key events reach this canvas and are turned into scene points by toScene. They then go
 * either to the SelectionController, for the select tool, or to the tile, actor, joint and region
 * methods here. Each of those methods brackets its model changes in undoFactory.begin and end, so
 * one gesture makes one undo step. EditorSceneModel holds the scene. SceneRenderer draws it and
 * keeps the zoom scale. The top bar is read for display options, and the bottom bar is told the
 * pointer position and the zoom. The edit actions are per-canvas copies with this as their
 * listener, and actionPerformed dispatches on their keys. dispose takes those listeners off again.
 */
package callera.sw.app.editors.scene;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

import callera.app.actions.EditorActions;
import callera.app.actions.SAction;
import callera.app.comp.UI;
import callera.app.doc.CalleraDoc;
import callera.core.SWC;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.loc.LanguagePack;
import callera.sw.app.doc.Workspace;
import callera.sw.app.editors.scene.Tools.Tool;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.layerviews.LayerView;
import callera.sw.app.editors.scene.palette.ScenePalette;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.regions.TerrainRegionSelection;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.editors.scene.select.TileSelection;
import callera.sw.app.editors.scene.undo.SceneEdit;
import callera.sw.app.editors.scene.undo.UndoFactory;
import callera.sw.app.editors.scene.undo.bounds.ResizeScene;
import callera.sw.app.editors.snippet.designer.Undo;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.Region;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.TerrainRegion;
import callera.sw.core.lib.scene.TileData;
import callera.sw.core.lib.tileset.EditableTile;

/**
 * The scene canvas. It shows the scene, with the area around it that actors may be placed in,
 * at the zoom scale, and applies the tool chosen in the Tools bar to the working layer (pencil,
 * rectangle and fill for tiles and placing actors, rows and columns, joints, regions and terrain
 * regions, zoom) or to what the select tool picks within the working mode: the working layer or
 * all layers, and tiles and actors, tiles, actors, joints, regions or terrain regions.
 * Component coordinates are scene pixels times the zoom, shifted by the surrounding area.
 */
@SuppressWarnings("serial")
public class Designer extends JComponent implements ActionListener, MouseListener, MouseMotionListener, MouseWheelListener, Scrollable
{
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * The zoom steps in ascending order; zoom() walks them. A scale that is not on the list moves
	 * to its neighbour: at 0.75, zoom in gives 1 and zoom out gives 0.5.
	 */
	private static final float[] ZOOMS = {0.125f, 0.25f, 0.5f, 1, 2, 4, 8};
	/**
	 * The colour regionColor starts with, before any region has been selected.
	 */
	private static final Color REGION_COLOR = new Color(0x3399FF);
	/**
	 * Every new terrain region gets this colour; regionColor does not apply to terrain regions.
	 */
	private static final Color TERRAIN_COLOR = new Color(0x996633);

	/**
	 * ALL means tiles and actors together. Where both are hit, getObjectAt and
	 * getSelectableObjects prefer actors.
	 */
	private enum WorkType { ALL, TILES, ACTORS, JOINTS, REGIONS, TERRAIN_REGIONS }

	/** What was copied, kept for pasting into any scene. */
	private static final class Clip
	{
		/**
		 * Snapshots of the copied actors, in the coordinates of their layer.
		 */
		final List<ActorInstance> actors = new ArrayList<>();
		/**
		 * Copied tile data keyed by column and row.
		 */
		final Map<Point, TileData> tiles = new HashMap<>();
		/**
		 * The smallest x and y of what was copied: pixels when actors were copied, but column and
		 * row when tiles were. paste reads it in the same unit.
		 */
		final Point origin = new Point();
	}

	/**
	 * Static, so it is shared by every Designer. It stays null until a copy takes at least one
	 * actor or tile.
	 */
	private static Clip clip;

	private SceneMainPage mainPage;
	private final EditorSceneModel model;
	private final ScenePalette palette;
	private final Tools tools;
	private final TopSceneBar topbar;
	private final BottomSceneBar bottombar;
	private final SceneRenderer renderer;
	private final SelectionController selectionController;
	private final Undo undoManager;
	private final UndoFactory undoFactory;
	/**
	 * Set after construction; both stay null until then, and the methods that use them check for
	 * null first.
	 */
	private JScrollPane scrollPane;
	private JViewport viewport;

	private final SAction undoAction, redoAction, cutAction, copyAction, pasteAction, deleteAction, selectAllAction;
	private final SAction frontAction, backAction, editTypeAction, zoomInAction, zoomOutAction;

	/**
	 * -1 until setWorkingLayer is called. getWorkingTileLayer gives null for a missing or locked
	 * layer, and the tile, actor and paste tools then do nothing.
	 */
	private int workingLayer = -1;
	/**
	 * True when only the working layer can be picked from, false when every visible layer can.
	 */
	private boolean currentLayerOnly;
	private WorkType workType = WorkType.ALL;
	private boolean animationState, effectsState;
	/**
	 * Repaints every 40 ms, about 25 frames a second, while animationState is on.
	 */
	private final Timer animationTimer = new Timer(40, e -> repaint());

	/**
	 * Start at the tile size. setGrid keeps them at 1 or more, because snap divides by them.
	 */
	private int gridWidth, gridHeight;
	private Color gridColor = new Color(0, 0, 0, 80);
	/**
	 * The colour that new plain regions take; regionSelected updates it.
	 */
	private Color regionColor = REGION_COLOR;

	/**
	 * The pointer in scene coordinates, or null when it is off the canvas. paste, the position
	 * readout and the painted previews read it.
	 */
	private Point2D mouse;
	/**
	 * The scene point where a drag tool was pressed. It stays set until release for pencil
	 * strokes, rectangles, boxes and circles; one-click tools clear it at once.
	 */
	private Point2D pressPoint;
	/**
	 * Set by a press with the right button: the tile tools then clear cells instead of putting
	 * tiles down.
	 */
	private boolean erasing;
	/**
	 * The snapped vertices of the polygon region being drawn, in scene coordinates.
	 */
	private final List<Point2D> polygon = new ArrayList<>();
	/**
	 * The first actor picked for a new joint, or null while no joint is half made.
	 */
	private ActorSelection jointStart;

	public Designer(SceneMainPage mainPage, SceneModel sceneModel, ScenePalette palette, Tools tools, TopSceneBar topbar, BottomSceneBar bottombar)
	{
		this.mainPage = mainPage;
		this.palette = palette;
		this.tools = tools;
		this.topbar = topbar;
		this.bottombar = bottombar;

		// The model is created first: the renderer, the selection controller and the undo factory
		// are all handed this canvas.
		model = new EditorSceneModel(this, sceneModel);
		renderer = new SceneRenderer(this, model);
		selectionController = new SelectionController(this);
		undoFactory = new UndoFactory(this);
		gridWidth = model.getTileWidth();
		gridHeight = model.getTileHeight();

		// The platform's menu shortcut modifier, for example Ctrl or Command, used for the
		// shortcuts below.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		EditorActions editorActions = EditorActions.get();
		SceneEditorActions actions = SceneEditorActions.get();

		undoAction = copy(editorActions.undo, KeyStroke.getKeyStroke(KeyEvent.VK_Z, mask));
		redoAction = copy(editorActions.redo, KeyStroke.getKeyStroke(KeyEvent.VK_Y, mask));
		// Must come after the undo and redo actions exist, since the manager is handed both.
		undoManager = new Undo(undoAction, redoAction);
		cutAction = copy(actions.editCut, KeyStroke.getKeyStroke(KeyEvent.VK_X, mask));
		copyAction = copy(actions.editCopy, KeyStroke.getKeyStroke(KeyEvent.VK_C, mask));
		pasteAction = copy(actions.editPaste, KeyStroke.getKeyStroke(KeyEvent.VK_V, mask));
		deleteAction = copy(actions.editDelete, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		selectAllAction = copy(actions.editSelectAll, KeyStroke.getKeyStroke(KeyEvent.VK_A, mask));
		frontAction = copy(actions.editBringToFront, null);
		backAction = copy(actions.editSendToBack, null);
		editTypeAction = copy(actions.editActorType, null);
		zoomInAction = copy(editorActions.toolsZoomIn, null);
		zoomOutAction = copy(editorActions.toolsZoomOut, null);

		setFocusable(true);
		setOpaque(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				keyPressedOnCanvas(e);
			}
		});
		// Tool buttons and tool menus report to actionPerformed.
		tools.addListener(this);

		if(bottombar != null)
		{
			bottombar.setCanvas(this);
		}

		// Sets the first enabled state of the edit actions. Because the clip is static, paste can
		// already be enabled with something copied in another scene.
		selectionChanged();
	}

	private SAction copy(SAction action, KeyStroke accelerator)
	{
		// Each canvas gets its own copy, so the shortcut and the listener set here belong to this
		// canvas alone.
		SAction a = action.getCopy();
		if(accelerator != null)
		{
			a.putValue(Action.ACCELERATOR_KEY, accelerator);
		}
		// Every action fires into actionPerformed, which tells them apart by key.
		a.setListener(this);
		return a;
	}

	//=====================================================================================
	// Parts

	public EditorSceneModel getModel()
	{
		return model;
	}

	public SceneMainPage getMainPage()
	{
		return mainPage;
	}

	public SceneTab getTab()
	{
		return mainPage.getTab();
	}

	public CalleraDoc getDocument()
	{
		return mainPage.getDocument();
	}

	public Game getGame()
	{
		return model.getModel().getGame();
	}

	public TopSceneBar getTopBar()
	{
		return topbar;
	}

	public SelectionController getSelectionController()
	{
		return selectionController;
	}

	public Undo getUndoManager()
	{
		return undoManager;
	}

	public UndoFactory getUndoFactory()
	{
		return undoFactory;
	}

	public void setScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
	}

	public void setViewport(JViewport viewport)
	{
		this.viewport = viewport;
		renderer.setViewport(viewport);
	}

	//=====================================================================================
	// Geometry

	public float getZoomScale()
	{
		return renderer.getZoomScale();
	}

	public void setZoomScale(float zoomScale)
	{
		// getPreferredSize depends on the zoom, so the layout has to be redone.
		renderer.setZoomScale(zoomScale);
		revalidate();
		if(scrollPane != null)
		{
			// Lays the scroll pane out at once, so the new size is in place before zoom() moves
			// the view.
			scrollPane.validate();
		}
		repaint();
		if(bottombar != null)
		{
			bottombar.setZoom(zoomScale);
		}
	}

	/**
	 * Zooms one step in or out, keeping the scene point under a canvas point where it is on
	 * screen.
	 */
	private void zoom(boolean in, Point at)
	{
		float z = getZoomScale();
		float next = z;
		// For zoom in, the loop takes the first step above z. For zoom out it keeps overwriting,
		// ending at the largest step below z. At z = 1 that gives 2 in and 0.5 out; at 8 in or
		// 0.125 out nothing changes.
		for(float step : ZOOMS)
		{
			if(in && step > z)
			{
				next = step;
				break;
			}
			if(!in && step < z)
			{
				next = step;
			}
		}
		if(next == z)
		{
			return;
		}

		// Without a viewport the view is taken to sit at 0, 0.
		Point view = viewport == null ? new Point() : viewport.getViewPosition();
		if(at == null)
		{
			// With no point given, as from the menu, the anchor is the middle of the visible area.
			at = viewport == null ? new Point() : new Point(view.x + viewport.getExtentSize().width / 2, view.y + viewport.getExtentSize().height / 2);
		}
		// Must be worked out before setZoomScale, because toScene uses the current zoom.
		Point2D p = toScene(at);
		setZoomScale(next);

		if(viewport != null)
		{
			Rectangle sw = getScaledWrapper();
			// Puts scene point p at the same place in the view. For example, zooming 1 to 2 with
			// view.x 100, at.x 150 and sw.x 0 gives p.x 150 and x = 300 - 0 - 50 = 250, so point
			// 150 again sits 50 pixels from the view's left edge.
			int x = (int) (p.getX() * next) - sw.x - (at.x - view.x);
			int y = (int) (p.getY() * next) - sw.y - (at.y - view.y);
			viewport.setViewPosition(new Point(Math.max(0, x), Math.max(0, y)));
		}
	}

	/**
	 * The area actors may be placed in: the scene's surroundings, the scene itself included.
	 */
	public Rectangle getWrapper()
	{
		// getArea may reach past the scene on any side, including to negative coordinates, which
		// is why canvas coordinates are shifted by the wrapper's origin.
		return model.getArea().union(new Rectangle(0, 0, model.getWidth(), model.getHeight()));
	}

	public Rectangle getScaledWrapper()
	{
		return scale(getWrapper());
	}

	/**
	 * The scene itself at the zoom scale, from 0, 0.
	 */
	public Rectangle getScaledCanvas()
	{
		float z = getZoomScale();
		return new Rectangle(0, 0, (int) (model.getWidth() * z), (int) (model.getHeight() * z));
	}

	private Rectangle scale(Rectangle r)
	{
		float z = getZoomScale();
		// The position is rounded down and the size up, so the result covers every pixel touched:
		// x 3 and width 5 at zoom 0.5 give x 1 and width 3.
		return new Rectangle((int) Math.floor(r.x * z), (int) Math.floor(r.y * z), (int) Math.ceil(r.width * z), (int) Math.ceil(r.height * z));
	}

	/**
	 * The scene point under a canvas point.
	 */
	public Point2D toScene(Point p)
	{
		Rectangle sw = getScaledWrapper();
		float z = getZoomScale();
		// For example, at zoom 2 with the area starting 32 pixels left of the scene, sw.x is -64,
		// so canvas x 0 maps to (0 - 64) / 2 = -32 in the scene.
		return new Point2D.Double((p.x + sw.x) / z, (p.y + sw.y) / z);
	}

	/**
	 * Where a scene area shows on the canvas.
	 */
	public Rectangle toCanvas(Rectangle r)
	{
		Rectangle s = scale(r);
		Rectangle sw = getScaledWrapper();
		// Moves from scaled scene coordinates to canvas coordinates, where the wrapper's corner is
		// 0, 0.
		s.translate(-sw.x, -sw.y);
		return s;
	}

	/**
	 * What the game's screen shows when the view is where it is now: the screen's size at the
	 * scene point shown at the top left of the view, kept within the scene.
	 */
	public Rectangle getCameraBounds()
	{
		int w = getGame().getScreenWidth();
		int h = getGame().getScreenHeight();
		Point2D p = toScene(viewport == null ? new Point() : viewport.getViewPosition());
		// Clamped into the scene: with a scene 1000 wide, a screen 640 wide and the view at scene
		// x 500, x becomes min(500, 360) = 360. A scene narrower than the screen gives a negative
		// limit, so x becomes 0.
		int x = (int) Math.max(0, Math.min(p.getX(), model.getWidth() - w));
		int y = (int) Math.max(0, Math.min(p.getY(), model.getHeight() - h));
		return new Rectangle(x, y, w, h);
	}

	@Override
	public Dimension getPreferredSize()
	{
		Rectangle sw = getScaledWrapper();
		return new Dimension(sw.width, sw.height);
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// One tile width per step, horizontally and vertically alike.
		return model.getTileWidth();
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// One whole visible width or height per block.
		return orientation == SwingConstants.HORIZONTAL ? visibleRect.width : visibleRect.height;
	}

	/**
	 * A scene smaller than the view is stretched to the view, the rest filled around it.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return getParent() != null && getParent().getWidth() > getPreferredSize().width;
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		return getParent() != null && getParent().getHeight() > getPreferredSize().height;
	}

	public void repaintBounds(Rectangle r)
	{
		repaint(toCanvas(r));
	}

	public void repaintWithTolerance(Rectangle r)
	{
		Rectangle c = toCanvas(r);
		// Also repaints eight canvas pixels around the area on each side.
		c.grow(8, 8);
		repaint(c);
	}

	/**
	 * After the scene's size changed.
	 */
	public void sceneResized()
	{
		revalidate();
		if(scrollPane != null)
		{
			scrollPane.validate();
		}
		repaint();
	}

	//=====================================================================================
	// Modes and settings

	public int getWorkingLayer()
	{
		return workingLayer;
	}

	public void setWorkingLayer(int layerID)
	{
		workingLayer = layerID;
		// A selection made on the old layer would be out of reach now, so it is dropped.
		if(currentLayerOnly)
		{
			selectionController.deselect();
		}
	}

	private InteractiveLayerView getWorkingTileLayer()
	{
		// Null for a layer that does not exist, is not interactive or is locked; callers take null
		// as nothing to do.
		return model.getLayer(workingLayer) instanceof InteractiveLayerView l && !l.isLocked() ? l : null;
	}

	public void workOnCurrentLayer()
	{
		currentLayerOnly = true;
		// Objects picked on other layers are no longer in reach. workOnAllLayers only widens the
		// reach, so it keeps the selection.
		selectionController.deselect();
	}

	public void workOnAllLayers()
	{
		currentLayerOnly = false;
	}

	public boolean isWorkingOnCurrentLayer()
	{
		return currentLayerOnly;
	}

	public void workWithActorsAndTiles()
	{
		setWorkType(WorkType.ALL);
	}

	public void workWithTiles()
	{
		setWorkType(WorkType.TILES);
	}

	public void workWithActors()
	{
		setWorkType(WorkType.ACTORS);
	}

	public void workWithJoints()
	{
		setWorkType(WorkType.JOINTS);
	}

	public void workWithRegions()
	{
		setWorkType(WorkType.REGIONS);
	}

	public void workWithTerrainRegions()
	{
		setWorkType(WorkType.TERRAIN_REGIONS);
	}

	/**
	 * Tools that make other kinds of objects give way to the select tool.
	 */
	private void setWorkType(WorkType type)
	{
		if(workType == type)
		{
			return;
		}
		workType = type;
		// A half-made polygon or joint and the selection belong to the old mode, so both go.
		cancelTool();
		selectionController.deselect();

		boolean objects = type == WorkType.JOINTS || type == WorkType.REGIONS || type == WorkType.TERRAIN_REGIONS;
		// && binds before ||. The first case is switching to joints, regions or terrain regions
		// while the tool is not zoom and belongs to another mode: for example, switching from
		// regions with the box tool to joints gives REGIONS != JOINTS. The second case is leaving
		// those modes while an add-joint or add-region tool is in use.
		if(objects && !tools.usingZoom() && toolWorkType() != type || !objects && (usingAddJoint() || usingAddRegion() || usingAddTerrainRegion()))
		{
			useTool(Tool.SELECT);
		}
		repaint();
	}

	public boolean isWorkingWithJoints()
	{
		return workType == WorkType.JOINTS;
	}

	public boolean isWorkingWithRegions()
	{
		return workType == WorkType.REGIONS;
	}

	public boolean isWorkingWithTerrainRegions()
	{
		return workType == WorkType.TERRAIN_REGIONS;
	}

	private boolean worksWithActors()
	{
		return workType == WorkType.ALL || workType == WorkType.ACTORS;
	}

	private boolean worksWithTiles()
	{
		return workType == WorkType.ALL || workType == WorkType.TILES;
	}

	public boolean usingAddJoint()
	{
		return tools.usingAddJoint();
	}

	public boolean usingAddRegion()
	{
		return tools.usingAddRegion();
	}

	public boolean usingAddTerrainRegion()
	{
		return tools.usingAddTerrainRegion();
	}

	public void useTool(Tool t)
	{
		tools.use(t);
	}

	/**
	 * The working mode a tool belongs to, or null for a tool of any mode.
	 */
	private WorkType toolWorkType()
	{
		if(usingAddJoint())
		{
			return WorkType.JOINTS;
		}
		if(usingAddRegion())
		{
			return WorkType.REGIONS;
		}
		if(usingAddTerrainRegion())
		{
			return WorkType.TERRAIN_REGIONS;
		}
		// Pencil, rectangle, fill and the row and column tools count as ALL.
		return tools.using(Tool.SELECT) || tools.usingZoom() ? null : WorkType.ALL;
	}

	public boolean getAnimationState()
	{
		return animationState;
	}

	public void setAnimationState(boolean animationState)
	{
		this.animationState = animationState;
		if(animationState)
		{
			animationTimer.start();
		}
		else
		{
			animationTimer.stop();
		}
		repaint();
	}

	public boolean getEffectsState()
	{
		return effectsState;
	}

	public void setEffectsState(boolean effectsState)
	{
		this.effectsState = effectsState;
		repaint();
	}

	public int getGridWidth()
	{
		return gridWidth;
	}

	public int getGridHeight()
	{
		return gridHeight;
	}

	public Color getGridColor()
	{
		return gridColor;
	}

	public void setGrid(int width, int height, Color color)
	{
		// Zero or negative sizes become 1, because snap divides by them.
		gridWidth = Math.max(1, width);
		gridHeight = Math.max(1, height);
		gridColor = color;
		repaint();
	}

	/**
	 * New regions take the colour last given to a region.
	 */
	public void regionSelected(RegionSelection r)
	{
		// The region's colour is kept for the next region drawn.
		regionColor = r.getRegion().getColor();
		repaint();
	}

	/**
	 * The palette's choice changed: tiles and actors are put down with the pencil.
	 */
	public void paletteChanged()
	{
		// Rectangle and fill are kept when tiles are chosen; anything else, including choosing an
		// actor type, switches to the pencil, which is the only tool that places actors.
		if(!tools.using(Tool.PENCIL) && !(palette.getSelectedTiles() != null && (tools.using(Tool.RECTANGLE) || tools.using(Tool.FILL))))
		{
			useTool(Tool.PENCIL);
		}
		// Moves to tiles and actors when the mode in use cannot take what was just chosen.
		if(!worksWithTiles() && palette.getSelectedTiles() != null || !worksWithActors() && palette.getSelectedActorType() != null)
		{
			topbar.switchToActorsAndTiles();
		}
	}

	//=====================================================================================
	// Capture

	public void captureFullScene()
	{
		renderer.captureFullScene();
	}

	public void captureThumbnail(File file)
	{
		renderer.captureThumbnail(file);
	}

	//=====================================================================================
	// Finding objects

	/**
	 * The tile layers the designer works on: the working layer, or every visible one; locked
	 * layers are left alone. The top one comes first.
	 */
	private List<InteractiveLayerView> getActiveLayers()
	{
		List<InteractiveLayerView> list = new ArrayList<>();
		for(InteractiveLayerView l : model.getTileLayers())
		{
			// With the current layer only, the working layer counts even while hidden; otherwise
			// any visible, unlocked layer counts.
			if(!l.isLocked() && (currentLayerOnly ? l.getID() == workingLayer : l.isVisible()))
			{
				list.add(l);
			}
		}
		return list;
	}

	private ActorSelection getActorAt(Point2D p)
	{
		for(InteractiveLayerView l : getActiveLayers())
		{
			// The bucket dimensions cover the whole layer, so every actor on it is listed.
			List<Selection> actors = l.getActorsInRegion(l.getBucketDimensions(), false).getObjectsInBottomTopOrder();
			// Walks the list from its end, so the topmost actor under the point wins.
			for(int i = actors.size() - 1; i >= 0; i--)
			{
				// Scene points are shifted into the layer's own coordinates by its offset.
				if(actors.get(i).getArea().contains(p.getX() - l.getXOffset(), p.getY() - l.getYOffset()))
				{
					return (ActorSelection) actors.get(i);
				}
			}
		}
		return null;
	}

	private TileSelection getTileAt(Point2D p)
	{
		for(InteractiveLayerView l : getActiveLayers())
		{
			// The first active layer with a tile in that cell wins.
			TileSelection t = l.getTileAt(cell(p.getX() - l.getXOffset(), model.getTileWidth()), cell(p.getY() - l.getYOffset(), model.getTileHeight()));
			// A selection may stand for an empty cell, which holds no tile data; those are
			// skipped.
			if(t != null && t.getTileData() != null)
			{
				return t;
			}
		}
		return null;
	}

	private static int cell(double v, int size)
	{
		// Rounds down, so points left of or above the origin get negative cells: -5 with size 32
		// gives -1, where an int cast would give 0.
		return (int) Math.floor(v / size);
	}

	/**
	 * The object of the working mode under a scene point, or null.
	 */
	public Selection getObjectAt(Point2D p)
	{
		switch(workType)
		{
			case JOINTS:
				// Joints are hit by their bounds, the first match in the sorted order winning.
				for(JointSelection j : model.getSortedJointSelections())
				{
					if(j.getBounds().contains(p))
					{
						return j;
					}
				}
				return null;
			case REGIONS:
				for(RegionSelection r : model.getSortedRegionSelections())
				{
					if(r.getArea().contains(p))
					{
						return r;
					}
				}
				return null;
			case TERRAIN_REGIONS:
				for(TerrainRegionSelection r : model.getSortedTerrainRegionSelections())
				{
					if(r.getArea().contains(p))
					{
						return r;
					}
				}
				return null;
			case TILES:
				return getTileAt(p);
			case ACTORS:
				return getActorAt(p);
			default:
				// With tiles and actors together, an actor under the point wins over the tile
				// beneath it.
				Selection s = getActorAt(p);
				return s != null ? s : getTileAt(p);
		}
	}

	/**
	 * The objects of the working mode touching a scene area, or all of them for a null area. With
	 * tiles and actors together, actors are taken if there are any.
	 */
	public List<Selection> getSelectableObjects(Rectangle area)
	{
		List<Selection> found = new ArrayList<>();
		switch(workType)
		{
			case JOINTS:
				model.getSortedJointSelections().stream().filter(j -> area == null || area.intersects(j.getBounds())).forEach(found::add);
				break;
			case REGIONS:
				model.getSortedRegionSelections().stream().filter(r -> area == null || r.getArea().intersects(area)).forEach(found::add);
				break;
			case TERRAIN_REGIONS:
				model.getSortedTerrainRegionSelections().stream().filter(r -> area == null || r.getArea().intersects(area)).forEach(found::add);
				break;
			default:
				if(worksWithActors())
				{
					for(InteractiveLayerView l : getActiveLayers())
					{
						// The area is shifted into each layer's coordinates. A null area means the
						// whole layer.
						Rectangle r = area == null ? l.getBucketDimensions() : new Rectangle(area.x - l.getXOffset(), area.y - l.getYOffset(), area.width, area.height);
						found.addAll(l.getActorsInRegion(r, false).getObjects());
					}
				}
				// Tiles are looked for only when no actor was found, so an area holding both
				// selects just the actors.
				if(found.isEmpty() && worksWithTiles())
				{
					for(InteractiveLayerView l : getActiveLayers())
					{
						// A null area means the whole scene; the layer offset is taken off in the
						// loops below.
						Rectangle r = area == null ? new Rectangle(0, 0, model.getWidth(), model.getHeight()) : area;
						int tw = model.getTileWidth(), th = model.getTileHeight();
						// Both ends are inclusive, so the cell the far edge falls in is included:
						// x 0 and width 64 with 32-pixel tiles give cells 0 to 2. Cells with no
						// tile data are skipped.
						for(int y = cell(r.y - l.getYOffset(), th); y <= cell(r.y + r.height - l.getYOffset(), th); y++)
						{
							for(int x = cell(r.x - l.getXOffset(), tw); x <= cell(r.x + r.width - l.getXOffset(), tw); x++)
							{
								TileSelection t = l.getTileAt(x, y);
								if(t != null && t.getTileData() != null)
								{
									found.add(t);
								}
							}
						}
					}
				}
		}
		return found;
	}

	//=====================================================================================
	// Tools

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// A tool button, a toggle button or an action with no command, is taken as a change of
		// tool.
		if(cmd == null || e.getSource() instanceof JToggleButton)
		{
			toolChanged();
		}
		else if(cmd.equals(undoAction.getKey()))
		{
			// Closes a half-made polygon, joint or pencil stroke first, so the stroke's undo step
			// is not left open.
			cancelTool();
			if(undoManager.canUndo())
			{
				undoManager.undo();
			}
		}
		else if(cmd.equals(redoAction.getKey()))
		{
			cancelTool();
			if(undoManager.canRedo())
			{
				undoManager.redo();
			}
		}
		else if(cmd.equals(cutAction.getKey()))
		{
			copySelection();
			selectionController.deleteSelection();
		}
		else if(cmd.equals(copyAction.getKey()))
		{
			copySelection();
		}
		else if(cmd.equals(pasteAction.getKey()))
		{
			paste();
		}
		else if(cmd.equals(deleteAction.getKey()))
		{
			selectionController.deleteSelection();
		}
		else if(cmd.equals(selectAllAction.getKey()))
		{
			selectionController.selectAll();
		}
		else if(cmd.equals(frontAction.getKey()) || cmd.equals(backAction.getKey()))
		{
			// Moving every selected actor in front or behind is one undo step.
			undoFactory.begin(lang.get("scene.undo.order"));
			for(Selection s : selectionController.getSelection().getObjects())
			{
				if(s instanceof ActorSelection a)
				{
					model.setActorOrder(a, cmd.equals(frontAction.getKey()));
				}
			}
			undoFactory.end();
			repaint();
		}
		else if(cmd.equals(editTypeAction.getKey()))
		{
			// The action is enabled only when exactly one actor is selected; the check here also
			// covers an actor with no type.
			if(selectionController.getSelection().getObjects().get(0) instanceof ActorSelection a && a.getActor().getActorType() != null)
			{
				SWC.get(Workspace.class).openResource(a.getActor().getActorType(), false);
			}
		}
		else if(cmd.equals(zoomInAction.getKey()) || cmd.equals(zoomOutAction.getKey()))
		{
			zoom(cmd.equals(zoomInAction.getKey()), null);
		}
		else
		{
			// A variant picked from a menu of the Tools bar
			toolChanged();
		}
	}

	/**
	 * A tool of another working mode switches the mode over.
	 */
	private void toolChanged()
	{
		cancelTool();
		WorkType type = toolWorkType();
		// When a tool of another mode is picked, the top bar is told to switch to that mode.
		if(type == WorkType.JOINTS && !isWorkingWithJoints())
		{
			topbar.switchToJoints();
		}
		else if(type == WorkType.REGIONS && !isWorkingWithRegions())
		{
			topbar.switchToRegions();
		}
		else if(type == WorkType.TERRAIN_REGIONS && !isWorkingWithTerrainRegions())
		{
			topbar.switchToTerrainRegions();
		}
		else if(type == WorkType.ALL && (isWorkingWithJoints() || isWorkingWithRegions() || isWorkingWithTerrainRegions()))
		{
			topbar.switchToActorsAndTiles();
		}
		repaint();
	}

	/**
	 * Drops a polygon or joint half made.
	 */
	private void cancelTool()
	{
		// A pencil stroke opened an undo step on press that would only close on release. Closing
		// it here keeps begin and end paired.
		if(pressPoint != null && tools.using(Tool.PENCIL))
		{
			undoFactory.end();
		}
		polygon.clear();
		jointStart = null;
		pressPoint = null;
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Takes the focus so the arrow, Delete and Escape keys reach keyPressedOnCanvas.
		requestFocusInWindow();
		Point2D p = toScene(e.getPoint());
		mouse = p;

		if(tools.using(Tool.SELECT))
		{
			if(e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))
			{
				// A right click on an object that is not selected selects it alone. A click inside
				// the current selection keeps the whole selection for the menu.
				Selection hit = getObjectAt(p);
				if(hit != null && !hit.isSelected())
				{
					selectionController.deselect();
					selectionController.select(hit);
				}
				createEditPopupMenu().show(this, e.getX(), e.getY());
			}
			else
			{
				selectionController.mousePressed(e, p);
			}
			return;
		}

		if(tools.usingZoom())
		{
			// The zoom-in tool zooms in unless Alt is down. The zoom-out tool zooms out unless Alt
			// is down: with ZOOM_OUT and Alt, false != true zooms in.
			zoom(tools.using(Tool.ZOOM_IN) != e.isAltDown(), e.getPoint());
			return;
		}

		// A right-button press erases with the tile tools.
		erasing = SwingUtilities.isRightMouseButton(e);
		pressPoint = p;

		if(tools.using(Tool.PENCIL))
		{
			if(palette.getSelectedActorType() != null && !erasing)
			{
				placeActor(palette.getSelectedActorType(), p);
				// Placing an actor takes one click, so drag and release do nothing more.
				pressPoint = null;
			}
			else
			{
				// The undo step stays open through the drag and closes on release, so a whole
				// stroke undoes at once.
				undoFactory.begin(lang.get("scene.undo.pencil"));
				stamp(p);
			}
		}
		else if(tools.using(Tool.FILL))
		{
			fill(p);
			pressPoint = null;
		}
		else if(tools.using(Tool.INSERT_COL) || tools.using(Tool.INSERT_ROW) || tools.using(Tool.REMOVE_COL) || tools.using(Tool.REMOVE_ROW))
		{
			resizeAt(p);
			pressPoint = null;
		}
		else if(usingAddJoint())
		{
			addJointAt(p);
			pressPoint = null;
		}
		else if(tools.using(Tool.POLY_REGION) || tools.using(Tool.POLY_TERRAIN))
		{
			// A double click closes the polygon; points are snapped before they are stored.
			addPolygonPoint(snap(p), e.getClickCount() > 1);
			pressPoint = null;
		}
		repaint();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		Point2D p = toScene(e.getPoint());
		mouse = p;
		showPosition(p);

		// A right drag with the select tool does nothing, because the right button opens the menu.
		if(tools.using(Tool.SELECT) && !SwingUtilities.isRightMouseButton(e))
		{
			selectionController.mouseDragged(e, p);
		}
		else if(pressPoint != null && tools.using(Tool.PENCIL))
		{
			stamp(p);
		}
		repaint();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		Point2D p = toScene(e.getPoint());

		if(tools.using(Tool.SELECT))
		{
			selectionController.mouseReleased(e, p);
		}
		else if(pressPoint != null)
		{
			if(tools.using(Tool.PENCIL))
			{
				undoFactory.end();
			}
			else if(tools.using(Tool.RECTANGLE))
			{
				fillRectangle(pressPoint, p);
			}
			else if(tools.using(Tool.BOX_REGION) || tools.using(Tool.BOX_TERRAIN))
			{
				// A box with no width or height, such as from a plain click, is dropped.
				Rectangle r = dragBox(pressPoint, p);
				if(r.width > 0 && r.height > 0)
				{
					PolygonDef box = new PolygonDef();
					// setAsBox takes half the width and half the height; the region's x and y
					// place the box.
					box.setAsBox(r.width / 2f, r.height / 2f);
					addRegion("box", box, r.x, r.y, r.width, r.height);
				}
			}
			else if(tools.using(Tool.CIRCLE_REGION) || tools.using(Tool.CIRCLE_TERRAIN))
			{
				// Measured between snapped points; circles under one pixel across in radius are
				// dropped.
				float radius = (float) snap(pressPoint).distance(snap(p));
				if(radius >= 1)
				{
					CircleDef circle = new CircleDef();
					circle.radius = radius;
					Point2D c = snap(pressPoint);
					// The region is given the top-left corner and size of the circle's bounding
					// box.
					addRegion("circle", circle, (float) c.getX() - radius, (float) c.getY() - radius, radius * 2, radius * 2);
				}
			}
			pressPoint = null;
		}
		erasing = false;
		repaint();
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		mouse = toScene(e.getPoint());
		showPosition(mouse);
		repaint();
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		mouse = null;
		repaint();
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * With the menu shortcut key down, the wheel zooms.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// With the shortcut modifier, rolling up (a negative rotation) zooms in at the pointer.
		if((e.getModifiersEx() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()) != 0)
		{
			zoom(e.getWheelRotation() < 0, e.getPoint());
		}
		else if(scrollPane != null)
		{
			// A component with a wheel listener keeps wheel events from its scroll pane, so plain
			// scrolling is passed on by hand.
			scrollPane.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, scrollPane));
		}
	}

	private void showPosition(Point2D p)
	{
		if(bottombar != null)
		{
			// Pixels are rounded down too, so points in the area left of or above the scene read
			// as negative.
			bottombar.setPosition((int) Math.floor(p.getX()), (int) Math.floor(p.getY()), cell(p.getX(), model.getTileWidth()), cell(p.getY(), model.getTileHeight()));
		}
	}

	private void keyPressedOnCanvas(KeyEvent e)
	{
		// With Shift, arrows move a selection by one grid step instead of one pixel.
		int step = e.isShiftDown() ? gridWidth : 1;
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_BACK_SPACE:
				selectionController.deleteSelection();
				break;
			case KeyEvent.VK_ESCAPE:
				cancelTool();
				selectionController.deselect();
				break;
			case KeyEvent.VK_ENTER:
				// Enter closes a polygon of three points or more.
				if(polygon.size() >= 3)
				{
					addPolygonPoint(null, true);
				}
				break;
			case KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP, KeyEvent.VK_DOWN:
				if(selectionController.getSelection().getNumObjects() > 0)
				{
					int dx = e.getKeyCode() == KeyEvent.VK_LEFT ? -step : e.getKeyCode() == KeyEvent.VK_RIGHT ? step : 0;
					int vstep = e.isShiftDown() ? gridHeight : 1;
					int dy = e.getKeyCode() == KeyEvent.VK_UP ? -vstep : e.getKeyCode() == KeyEvent.VK_DOWN ? vstep : 0;
					// The kind of move follows the first selected object.
					boolean tiles = selectionController.getSelection().getObjects().get(0) instanceof TileSelection;
					undoFactory.begin(lang.get("scene.undo.move"));
					// Tiles always move one whole cell, whatever the step: Shift+Right with a
					// 16-pixel grid gives dx 16, signum 1, one tile width.
					selectionController.moveBy(tiles ? Integer.signum(dx) * model.getTileWidth() : dx, tiles ? Integer.signum(dy) * model.getTileHeight() : dy);
					undoFactory.end();
					e.consume();
				}
				break;
			default:
		}
	}

	/**
	 * A scene point on the grid while snapping is on.
	 */
	private Point2D snap(Point2D p)
	{
		if(!selectionController.isSnapToGrid())
		{
			// Without snapping, points are only rounded to whole pixels.
			return new Point2D.Double(Math.round(p.getX()), Math.round(p.getY()));
		}
		// Rounds to the nearest grid line: with a 32 grid, x 47 gives round(1.47) = 1, so 32, and
		// x 48 gives round(1.5) = 2, so 64.
		return new Point2D.Double(Math.round(p.getX() / gridWidth) * gridWidth, Math.round(p.getY() / gridHeight) * gridHeight);
	}

	private Rectangle dragBox(Point2D a, Point2D b)
	{
		Rectangle r = new Rectangle();
		// setFrameFromDiagonal orders the corners, so a drag up and to the left gives the same
		// box.
		r.setFrameFromDiagonal(snap(a), snap(b));
		return r;
	}

	//-------------------------------------------------------------------------------------
	// Tiles

	/**
	 * The palette's tiles to put down, or one empty cell to erase.
	 */
	private EditableTile[][] getStamp()
	{
		// A one-by-one array whose single cell is null, so erasing clears one cell.
		return erasing || palette.getSelectedTiles() == null ? new EditableTile[1][1] : palette.getSelectedTiles();
	}

	private void stamp(Point2D p)
	{
		InteractiveLayerView l = getWorkingTileLayer();
		// Without tiles chosen, only erasing does anything.
		if(l == null || !erasing && palette.getSelectedTiles() == null)
		{
			return;
		}

		EditableTile[][] tiles = getStamp();
		int col = cell(p.getX() - l.getXOffset(), model.getTileWidth());
		int row = cell(p.getY() - l.getYOffset(), model.getTileHeight());
		for(int y = 0; y < tiles.length; y++)
		{
			for(int x = 0; x < tiles[y].length; x++)
			{
				// Null cells in the palette's block are holes and are left alone, except when
				// erasing.
				if(tiles[y][x] != null || erasing)
				{
					putTile(l, col + x, row + y, tiles[y][x]);
				}
			}
		}
		repaint();
	}

	private void putTile(InteractiveLayerView l, int x, int y, EditableTile tile)
	{
		TileData now = l.getTiles().getTileDataAt(x, y);
		// A cell is written only if it changes: clearing touches only cells holding data, and a
		// tile goes only into empty cells or cells holding a different tile. A stroke passing over
		// cells that are already right adds no change.
		if(tile == null ? now != null : now == null || now.tile != tile)
		{
			model.setTile(l, x, y, tile == null ? null : new TileData(tile, (short) 0, false));
		}
	}

	/**
	 * Covers the cells between two points with the palette's tiles, repeating them.
	 */
	private void fillRectangle(Point2D a, Point2D b)
	{
		InteractiveLayerView l = getWorkingTileLayer();
		if(l == null || !erasing && palette.getSelectedTiles() == null)
		{
			return;
		}

		EditableTile[][] tiles = getStamp();
		int tw = model.getTileWidth(), th = model.getTileHeight();
		int c0 = cell(Math.min(a.getX(), b.getX()) - l.getXOffset(), tw), c1 = cell(Math.max(a.getX(), b.getX()) - l.getXOffset(), tw);
		int r0 = cell(Math.min(a.getY(), b.getY()) - l.getYOffset(), th), r1 = cell(Math.max(a.getY(), b.getY()) - l.getYOffset(), th);

		undoFactory.begin(lang.get("scene.undo.rectangle"));
		for(int y = r0; y <= r1; y++)
		{
			for(int x = c0; x <= c1; x++)
			{
				// The block repeats from the first cell: a block 3 wide over 5 columns uses its
				// columns 0, 1, 2, 0, 1. Unlike stamp, a null cell of the block clears the cell it
				// lands on.
				EditableTile[] line = tiles[(y - r0) % tiles.length];
				putTile(l, x, y, line[(x - c0) % line.length]);
			}
		}
		undoFactory.end();
	}

	/**
	 * Fills the cells joined to the one under a point that hold the same tile (or are empty like
	 * it) with the palette's tiles.
	 */
	private void fill(Point2D p)
	{
		InteractiveLayerView l = getWorkingTileLayer();
		if(l == null || !erasing && palette.getSelectedTiles() == null)
		{
			return;
		}

		int c0 = cell(p.getX() - l.getXOffset(), model.getTileWidth());
		int r0 = cell(p.getY() - l.getYOffset(), model.getTileHeight());
		// A click outside the layer's cells fills nothing.
		if(l.getTileAt(c0, r0) == null)
		{
			return;
		}

		EditableTile[][] tiles = getStamp();
		TileData start = l.getTiles().getTileDataAt(c0, r0);
		EditableTile from = start == null ? null : start.tile;
		// One flag per cell of the layer, indexed row by row with the layer's width.
		boolean[] seen = new boolean[l.getTiles().getWidth() * l.getTiles().getHeight()];
		ArrayDeque<Point> todo = new ArrayDeque<>();
		List<Point> cells = new ArrayList<>();
		todo.add(new Point(c0, r0));

		while(!todo.isEmpty())
		{
			Point c = todo.poll();
			// getTileAt gives null for a cell outside the layer, and that check has to come before
			// seen is indexed with it.
			if(l.getTileAt(c.x, c.y) == null || seen[c.y * l.getTiles().getWidth() + c.x])
			{
				continue;
			}
			seen[c.y * l.getTiles().getWidth() + c.x] = true;
			TileData t = l.getTiles().getTileDataAt(c.x, c.y);
			// Tiles are compared by identity; empty cells match only when the start cell was
			// empty.
			if((t == null ? null : t.tile) != from)
			{
				continue;
			}
			// Neighbours are queued in four directions only, so diagonal cells are not joined.
			cells.add(c);
			todo.add(new Point(c.x + 1, c.y));
			todo.add(new Point(c.x - 1, c.y));
			todo.add(new Point(c.x, c.y + 1));
			todo.add(new Point(c.x, c.y - 1));
		}

		undoFactory.begin(lang.get("scene.undo.fill"));
		for(Point c : cells)
		{
			// floorMod keeps the block lined up to the clicked cell for cells left of or above it:
			// c.x - c0 = -1 with a block 3 wide uses column 2.
			EditableTile[] line = tiles[Math.floorMod(c.y - r0, tiles.length)];
			putTile(l, c.x, c.y, line[Math.floorMod(c.x - c0, line.length)]);
		}
		undoFactory.end();
	}

	/**
	 * Inserts or removes the column or row under a point.
	 */
	private void resizeAt(Point2D p)
	{
		boolean columns = tools.using(Tool.INSERT_COL) || tools.using(Tool.REMOVE_COL);
		// Uses scene coordinates with no layer offset, because rows and columns span every layer.
		int index = columns ? cell(p.getX(), model.getTileWidth()) : cell(p.getY(), model.getTileHeight());
		int count = columns ? model.getWidth() / model.getTileWidth() : model.getHeight() / model.getTileHeight();
		boolean insert = tools.using(Tool.INSERT_COL) || tools.using(Tool.INSERT_ROW);

		// Inserting may happen at count, after the last line, but removing may not: a scene 10
		// columns wide inserts at 0 to 10 and removes at 0 to 9.
		if(index < 0 || index > count || !insert && index == count)
		{
			return;
		}

		ResizeScene action = new ResizeScene(this, lang.get("tools.resize"));
		if(columns && insert)
		{
			model.insertColumn(index, 1, action);
		}
		else if(columns)
		{
			model.deleteColumn(index, 1, action);
		}
		else if(insert)
		{
			model.insertRow(index, 1, action);
		}
		else
		{
			model.deleteRow(index, 1, action);
		}
		action.end();
		// Goes straight to the undo manager as one edit; undoFactory is not used here.
		undoManager.commitEdit(action);
	}

	//-------------------------------------------------------------------------------------
	// Actors

	/**
	 * Puts an actor of the type down on the working layer at a scene point.
	 */
	private void placeActor(IActorType type, Point2D p)
	{
		InteractiveLayerView l = getWorkingTileLayer();
		if(l == null)
		{
			return;
		}

		// Works in the layer's coordinates, so the layer's offset is taken off first.
		Point2D corner = placement(type, new Point2D.Double(p.getX() - l.getXOffset(), p.getY() - l.getYOffset()));

		HashMap<Integer, SnippetInstance> snippets = new HashMap<>();
		// The actor gets its own copies of the type's snippets.
		IActorType.copySnippets(type.getSnippets(), snippets);
		// The new actor goes on top of its layer, with angle 0 and scale 1.
		ActorInstance actor = new ActorInstance(model.getNextActorID(), type.getName(), (int) Math.round(corner.getX()), (int) Math.round(corner.getY()),
			l.getID(), model.getTopOrder(l.getID()), 0, false, 1, 1, type, snippets);

		undoFactory.begin(lang.get("scene.undo.actor"));
		model.addActor(actor);
		undoFactory.end();
	}

	/**
	 * An actor of the type, placed nowhere, to measure it.
	 */
	private static ActorInstance probe(IActorType type)
	{
		return new ActorInstance(0, "", 0, 0, 0, 0, 0, false, 1, 1, type, new HashMap<>());
	}

	/**
	 * Where an actor of the type goes when put down at a point of its layer: centred on it, or
	 * with its corner on the grid while snapping.
	 */
	private Point2D placement(IActorType type, Point2D p)
	{
		ActorInstance probe = probe(type);
		// Centred on the point: a 64 by 32 actor at 100, 100 gets its corner at 68, 84, which with
		// a 32 grid snaps to 64, 96.
		Point2D corner = new Point2D.Double(p.getX() - probe.getWidth() / 2.0, p.getY() - probe.getHeight() / 2.0);
		return selectionController.isSnapToGrid() ? snap(corner) : corner;
	}

	//-------------------------------------------------------------------------------------
	// Joints and regions

	/**
	 * The first click picks the joint's first actor, the second its other one.
	 */
	private void addJointAt(Point2D p)
	{
		ActorSelection a = getActorAt(p);
		if(a == null)
		{
			return;
		}
		// Clicking the first actor again keeps it as the start; clicks off any actor were already
		// ignored.
		if(jointStart == null || jointStart == a)
		{
			jointStart = a;
			return;
		}

		// The stick tool makes a distance joint, the hinge tool a revolute joint, and any other
		// joint tool a prismatic joint.
		CalleraJointDef joint = tools.using(Tool.STICK_JOINT) ? new DistanceJointDef() : tools.using(Tool.HINGE_JOINT) ? new RevoluteJointDef() : new PrismaticJointDef();
		joint.ID = model.getNextJointID();
		joint.name = lang.get("scene.joint.name", new String[] {String.valueOf(joint.ID)});
		joint.actor1 = jointStart.getActor().getID();
		joint.actor2 = a.getActor().getID();
		jointStart = null;

		undoFactory.begin(lang.get("scene.undo.joint"));
		JointSelection j = model.addJoint(joint);
		undoFactory.end();
		selectionController.deselect();
		selectionController.select(j);
	}

	/**
	 * Adds a point to the polygon being drawn; a double click, or a click on its first point,
	 * closes a polygon of three points or more.
	 */
	private void addPolygonPoint(Point2D p, boolean close)
	{
		// A click within six canvas pixels of the first point, once there are three points, closes
		// the polygon instead of adding to it. At zoom 2, 2.5 scene pixels gives 5 pixels and
		// closes. A null point, as from Enter, also goes straight to closing.
		if(p != null && !(polygon.size() >= 3 && p.distance(polygon.get(0)) * getZoomScale() < 6))
		{
			// Repeating the last point, as the two presses of a double click do, adds nothing.
			if(polygon.isEmpty() || !p.equals(polygon.get(polygon.size() - 1)))
			{
				polygon.add(p);
			}
			if(!close)
			{
				return;
			}
		}
		if(polygon.size() < 3)
		{
			return;
		}

		Rectangle r = new Rectangle();
		// The bounds start at the first point and grow to take in every vertex.
		r.setFrameFromDiagonal(polygon.get(0), polygon.get(0));
		for(Point2D q : polygon)
		{
			r.add(q);
		}
		PolygonDef shape = new PolygonDef();
		for(Point2D q : polygon)
		{
			// Vertices are stored relative to the centre of the bounds, while the region's x and y
			// give its corner.
			shape.addVertex(new Vec2((float) (q.getX() - r.getCenterX()), (float) (q.getY() - r.getCenterY())));
		}
		shape.ensureCorrectVertexDirection();
		polygon.clear();
		addRegion("poly", shape, r.x, r.y, r.width, r.height);
	}

	private void addRegion(String type, ShapeDef shape, float x, float y, float w, float h)
	{
		int ID = model.getNextRegionID();
		Selection s;
		undoFactory.begin(lang.get("scene.undo.region"));
		if(usingAddTerrainRegion())
		{
			// Terrain regions use the tile group's ID.
			s = model.addTerrainRegion(new TerrainRegion(ID, lang.get("scene.terrainregion.name", new String[] {String.valueOf(ID)}), type, shape,
				TERRAIN_COLOR, x, y, w, h, ActorGroup.TILE_GROUP.getID()));
		}
		else
		{
			s = model.addRegion(new Region(ID, lang.get("scene.region.name", new String[] {String.valueOf(ID)}), type, shape, regionColor, x, y, w, h));
		}
		undoFactory.end();
		selectionController.deselect();
		selectionController.select(s);
	}

	//=====================================================================================
	// Copy and paste

	private void copySelection()
	{
		List<Selection> objects = selectionController.getSelection().getObjects();
		if(objects.isEmpty())
		{
			return;
		}

		Clip clip = new Clip();
		// Starts at the largest int so the first min takes the first object's position.
		clip.origin.setLocation(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for(Selection s : objects)
		{
			if(s instanceof ActorSelection a)
			{
				clip.actors.add(SceneEdit.snapshot(a.getActor()));
				clip.origin.setLocation(Math.min(clip.origin.x, a.getX()), Math.min(clip.origin.y, a.getY()));
			}
		}
		// Tiles are copied only when the selection holds no actors.
		if(clip.actors.isEmpty())
		{
			for(Selection s : objects)
			{
				if(s instanceof TileSelection t && t.getTileData() != null)
				{
					clip.tiles.put(new Point(t.getCol(), t.getRow()), t.getTileData().copy());
					clip.origin.setLocation(Math.min(clip.origin.x, t.getCol()), Math.min(clip.origin.y, t.getRow()));
				}
			}
		}
		// A copy that finds nothing leaves the previous clip in place.
		if(!clip.actors.isEmpty() || !clip.tiles.isEmpty())
		{
			Designer.clip = clip;
		}
		// Enables paste now that there may be something to paste.
		selectionChanged();
	}

	/**
	 * Puts copies of what was copied on the working layer, at the pointer when it is over the
	 * canvas, or one grid step from where they came from; the copies become the selection.
	 */
	private void paste()
	{
		InteractiveLayerView l = getWorkingTileLayer();
		if(clip == null || l == null)
		{
			return;
		}

		List<Selection> pasted = new ArrayList<>();
		undoFactory.begin(lang.get("scene.undo.paste"));

		if(!clip.actors.isEmpty())
		{
			// The copied actor furthest up and left lands on the snapped pointer. With no pointer
			// it lands one grid step down and right: origin 100, 60 with a 32 grid gives 132, 92,
			// so dx and dy are both 32.
			Point2D at = mouse != null ? snap(new Point2D.Double(mouse.getX() - l.getXOffset(), mouse.getY() - l.getYOffset()))
				: new Point2D.Double(clip.origin.x + gridWidth, clip.origin.y + gridHeight);
			int dx = (int) at.getX() - clip.origin.x;
			int dy = (int) at.getY() - clip.origin.y;
			for(ActorInstance a : clip.actors)
			{
				HashMap<Integer, SnippetInstance> snippets = new HashMap<>();
				IActorType.copySnippets(a.getSnippets(), snippets);
				pasted.add(model.addActor(new ActorInstance(model.getNextActorID(), a.getName(), a.getX() + dx, a.getY() + dy, l.getID(),
					model.getTopOrder(l.getID()), a.getAngle(), a.isCustomized(), a.getScaleX(), a.getScaleY(), a.getActorType(), snippets)));
			}
		}
		else
		{
			// Without a pointer, tiles land one cell down and right of where they came from.
			int col = mouse != null ? cell(mouse.getX() - l.getXOffset(), model.getTileWidth()) : clip.origin.x + 1;
			int row = mouse != null ? cell(mouse.getY() - l.getYOffset(), model.getTileHeight()) : clip.origin.y + 1;
			clip.tiles.forEach((c, t) ->
			{
				int x = col + c.x - clip.origin.x;
				int y = row + c.y - clip.origin.y;
				model.setTile(l, x, y, t.copy());
				// Cells that fall outside the layer are not added to the new selection.
				if(l.getTileAt(x, y) != null)
				{
					pasted.add(l.getTileAt(x, y));
				}
			});
		}

		undoFactory.end();
		selectionController.deselect();
		// The pasted objects replace the selection, so they can be moved at once.
		pasted.forEach(selectionController::select);
	}

	//=====================================================================================
	// Menus

	/**
	 * Keeps the edit actions enabled as the selection allows.
	 */
	public void selectionChanged()
	{
		List<Selection> objects = selectionController.getSelection().getObjects();
		boolean any = !objects.isEmpty();
		// Copy is enabled when actors or tiles are selected, and paste is enabled whenever the
		// shared clip holds something.
		boolean actors = objects.stream().anyMatch(s -> s instanceof ActorSelection);
		cutAction.setEnabled(any);
		copyAction.setEnabled(actors || objects.stream().anyMatch(s -> s instanceof TileSelection));
		deleteAction.setEnabled(any);
		pasteAction.setEnabled(clip != null);
		frontAction.setEnabled(actors);
		backAction.setEnabled(actors);
		editTypeAction.setEnabled(objects.size() == 1 && actors);
	}

	public JPopupMenu createEditPopupMenu()
	{
		// Brings the actions' enabled state up to date before the menu shows.
		selectionChanged();
		JPopupMenu menu = new JPopupMenu();
		menu.add(UI.createMenuItem(cutAction));
		menu.add(UI.createMenuItem(copyAction));
		menu.add(UI.createMenuItem(pasteAction));
		menu.add(UI.createMenuItem(deleteAction));
		menu.addSeparator();
		menu.add(UI.createMenuItem(frontAction));
		menu.add(UI.createMenuItem(backAction));
		menu.addSeparator();
		menu.add(UI.createMenuItem(editTypeAction));
		return menu;
	}

	public void mountMenu(JMenu menu)
	{
		selectionChanged();
		menu.add(UI.createMenuItem(undoAction));
		menu.add(UI.createMenuItem(redoAction));
		menu.addSeparator();
		menu.add(UI.createMenuItem(cutAction));
		menu.add(UI.createMenuItem(copyAction));
		menu.add(UI.createMenuItem(pasteAction));
		menu.add(UI.createMenuItem(deleteAction));
		menu.add(UI.createMenuItem(selectAllAction));
		topbar.mountMenu(menu);
	}

	public void mountViewMenu(JMenu menu)
	{
		menu.add(UI.createMenuItem(zoomInAction));
		menu.add(UI.createMenuItem(zoomOutAction));
		topbar.mountViewMenu(menu);
	}

	//=====================================================================================
	// Painting

	@Override
	protected void paintComponent(Graphics g)
	{
		// Nothing is drawn until the viewport is set, because the camera bounds depend on it.
		if(viewport == null)
		{
			return;
		}

		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle sw = getScaledWrapper();
		// Drawing below is in scaled scene coordinates, and the wrapper's corner falls at canvas
		// 0, 0.
		g2.translate(-sw.x, -sw.y);

		// The model is told the camera bounds on every paint.
		model.cameraUpdated(getCameraBounds());
		renderer.drawScene(g2, false, false);

		// The order sets the stacking: scene, grid, scene bounds, regions and joints, selection,
		// tool preview, and the camera outline on top.
		if(topbar.showGrid())
		{
			renderer.drawGrid(g2);
		}
		renderer.drawSceneBounds(g2);
		paintObjects(g2);
		selectionController.paint(g2, getZoomScale());
		paintToolFeedback(g2);

		if(topbar.showScreenBounds())
		{
			Shape camera = scale(getCameraBounds());
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2));
			g2.draw(camera);
		}

		g2.dispose();
	}

	/**
	 * Regions and terrain regions always show, strongest in their own mode; joints show while
	 * working with joints.
	 */
	private void paintObjects(Graphics2D g)
	{
		AffineTransform scale = AffineTransform.getScaleInstance(getZoomScale(), getZoomScale());
		// The previous antialiasing hint is restored at the end, so the painting after this one
		// keeps its own setting.
		Object aa = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		for(RegionSelection r : model.getSortedRegionSelections())
		{
			paintRegion(g, scale.createTransformedShape(r.getArea()), r.getRegion().getColor(), isWorkingWithRegions() || usingAddRegion());
		}
		for(TerrainRegionSelection r : model.getSortedTerrainRegionSelections())
		{
			paintRegion(g, scale.createTransformedShape(r.getArea()), r.getTerrainRegion().getColor(), isWorkingWithTerrainRegions() || usingAddTerrainRegion());
		}

		if(isWorkingWithJoints() || usingAddJoint())
		{
			for(JointSelection j : model.getSortedJointSelections())
			{
				Point a = j.getStart(), b = j.getEnd();
				float z = getZoomScale();
				g.setColor(Color.ORANGE);
				g.setStroke(new BasicStroke(2));
				g.drawLine((int) (a.x * z), (int) (a.y * z), (int) (b.x * z), (int) (b.y * z));
				Rectangle h = scale(j.getBounds());
				g.setColor(Color.DARK_GRAY);
				g.fillOval(h.x, h.y, h.width, h.height);
				g.setColor(Color.ORANGE);
				g.drawOval(h.x, h.y, h.width, h.height);
			}
		}

		g.setStroke(new BasicStroke(1));
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aa);
	}

	private static void paintRegion(Graphics2D g, Shape s, Color c, boolean strong)
	{
		// In their own mode, regions are filled at alpha 90 and outlined fully opaque; otherwise
		// they are filled at 35 and outlined at 90.
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), strong ? 90 : 35));
		g.fill(s);
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), strong ? 255 : 90));
		g.draw(s);
	}

	/**
	 * The box, circle, polygon or joint being made.
	 */
	private void paintToolFeedback(Graphics2D g)
	{
		float z = getZoomScale();
		g.setColor(Color.WHITE);
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));

		if(pressPoint != null && mouse != null)
		{
			if(tools.using(Tool.BOX_REGION) || tools.using(Tool.BOX_TERRAIN))
			{
				g.draw(scale(dragBox(pressPoint, mouse)));
			}
			else if(tools.using(Tool.CIRCLE_REGION) || tools.using(Tool.CIRCLE_TERRAIN))
			{
				Point2D c = snap(pressPoint);
				double r = c.distance(snap(mouse));
				g.drawOval((int) ((c.getX() - r) * z), (int) ((c.getY() - r) * z), (int) (r * 2 * z), (int) (r * 2 * z));
			}
		}

		for(int i = 0; i < polygon.size(); i++)
		{
			Point2D a = polygon.get(i);
			// The last point is joined to the pointer, showing where the next edge would go.
			Point2D b = i + 1 < polygon.size() ? polygon.get(i + 1) : mouse;
			g.fillRect((int) (a.getX() * z) - 2, (int) (a.getY() * z) - 2, 5, 5);
			if(b != null)
			{
				g.drawLine((int) (a.getX() * z), (int) (a.getY() * z), (int) (b.getX() * z), (int) (b.getY() * z));
			}
		}

		if(jointStart != null)
		{
			Rectangle r = jointStart.getBounds();
			Point a = new Point((int) (r.getCenterX() * z), (int) (r.getCenterY() * z));
			g.setColor(Color.ORANGE);
			g.drawRect(a.x - 4, a.y - 4, 8, 8);
			if(mouse != null)
			{
				g.drawLine(a.x, a.y, (int) (mouse.getX() * z), (int) (mouse.getY() * z));
			}
		}

		g.setStroke(new BasicStroke(1));
	}

	/**
	 * Shows, over the working layer, what the tool would change under the pointer: the tiles or
	 * actor to put down, the box of cells a rectangle covers, or the column or row to insert or
	 * remove.
	 */
	public void paintCursor(Graphics g)
	{
		LayerView working = model.getLayer(workingLayer);
		if(mouse == null || tools.using(Tool.SELECT) || working == null)
		{
			return;
		}

		Graphics2D g2 = (Graphics2D) g.create();
		float z = getZoomScale();
		int tw = model.getTileWidth(), th = model.getTileHeight();
		// Every preview is drawn half transparent over the scene.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

		if(tools.using(Tool.INSERT_COL) || tools.using(Tool.REMOVE_COL))
		{
			int col = cell(mouse.getX(), tw);
			g2.setColor(tools.using(Tool.INSERT_COL) ? Color.GREEN : Color.RED);
			// Insert shows a two-pixel line on the column's left edge; remove covers the whole
			// column.
			g2.fillRect((int) (col * tw * z), 0, Math.max(2, (int) (tools.using(Tool.INSERT_COL) ? 2 : tw * z)), (int) (model.getHeight() * z));
		}
		else if(tools.using(Tool.INSERT_ROW) || tools.using(Tool.REMOVE_ROW))
		{
			int row = cell(mouse.getY(), th);
			g2.setColor(tools.using(Tool.INSERT_ROW) ? Color.GREEN : Color.RED);
			g2.fillRect(0, (int) (row * th * z), (int) (model.getWidth() * z), Math.max(2, (int) (tools.using(Tool.INSERT_ROW) ? 2 : th * z)));
		}
		else if(working instanceof InteractiveLayerView l && (tools.using(Tool.PENCIL) || tools.using(Tool.RECTANGLE) || tools.using(Tool.FILL)))
		{
			// Previews are drawn in the working layer's coordinates.
			g2.translate(l.getXOffset() * z, l.getYOffset() * z);
			Point2D p = new Point2D.Double(mouse.getX() - l.getXOffset(), mouse.getY() - l.getYOffset());

			if(tools.using(Tool.PENCIL) && palette.getSelectedActorType() != null)
			{
				IActorType type = palette.getSelectedActorType();
				ActorInstance probe = probe(type);
				Point2D corner = placement(type, p);
				g2.drawImage(SceneRenderer.getImageForType(this, type), (int) (corner.getX() * z), (int) (corner.getY() * z), (int) (probe.getWidth() * z), (int) (probe.getHeight() * z), null);
			}
			else if(tools.using(Tool.RECTANGLE) && pressPoint != null)
			{
				Point2D a = new Point2D.Double(pressPoint.getX() - l.getXOffset(), pressPoint.getY() - l.getYOffset());
				int c0 = cell(Math.min(a.getX(), p.getX()), tw), c1 = cell(Math.max(a.getX(), p.getX()), tw);
				int r0 = cell(Math.min(a.getY(), p.getY()), th), r1 = cell(Math.max(a.getY(), p.getY()), th);
				g2.setColor(erasing ? Color.RED : Color.WHITE);
				g2.fillRect((int) (c0 * tw * z), (int) (r0 * th * z), (int) ((c1 - c0 + 1) * tw * z), (int) ((r1 - r0 + 1) * th * z));
			}
			else
			{
				// The same block that getStamp gives; cells with no image show as an outline.
				EditableTile[][] tiles = erasing || palette.getSelectedTiles() == null ? new EditableTile[1][1] : palette.getSelectedTiles();
				int col = cell(p.getX(), tw), row = cell(p.getY(), th);
				for(int y = 0; y < tiles.length; y++)
				{
					for(int x = 0; x < tiles[y].length; x++)
					{
						Image img = tiles[y][x] == null || tiles[y][x].getDefaultAnimation() == null ? null : tiles[y][x].getDefaultAnimation().getImage(0);
						int dx = (int) ((col + x) * tw * z), dy = (int) ((row + y) * th * z);
						if(img != null)
						{
							g2.drawImage(img, dx, dy, (int) (tw * z), (int) (th * z), null);
						}
						else
						{
							g2.setColor(Color.WHITE);
							g2.drawRect(dx, dy, (int) (tw * z) - 1, (int) (th * z) - 1);
						}
					}
				}
			}
		}

		g2.dispose();
	}

	//=====================================================================================

	public void dispose()
	{
		animationTimer.stop();
		tools.removeListener(this);
		removeMouseListener(this);
		removeMouseMotionListener(this);
		removeMouseWheelListener(this);
		// The actions are per-canvas copies, and each must let go of this canvas.
		for(SAction a : new SAction[] {undoAction, redoAction, cutAction, copyAction, pasteAction, deleteAction, selectAllAction, frontAction, backAction, editTypeAction, zoomInAction, zoomOutAction})
		{
			a.removeListener(this);
		}
		// Drops the link to the page once the canvas is closed.
		mainPage = null;
	}
}
