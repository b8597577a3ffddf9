/*
 * Keeps the designer's selection and runs the select tool on it. Mouse presses, drags and releases
 * share pressPoint, marquee and moving, which decide whether a gesture marks out a box, moves
 * objects or does nothing. Each move or delete is wrapped in one undo step. Every change goes
 * through selectionChanged, which tells the inspector, the inventory and the canvas, and paint
 * draws the outlines on the canvas.
 */
package callera.sw.app.editors.scene;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import callera.core.loc.LanguagePack;
import callera.sw.app.editors.scene.layerviews.InteractiveLayerView;
import callera.sw.app.editors.scene.regions.RegionSelection;
import callera.sw.app.editors.scene.regions.TerrainRegionSelection;
import callera.sw.app.editors.scene.select.ActorSelection;
import callera.sw.app.editors.scene.select.GroupSelection;
import callera.sw.app.editors.scene.select.JointSelection;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.app.editors.scene.select.TileSelection;
import callera.sw.core.lib.scene.TileData;

/**
 * What is selected in the designer, and the select tool: a click picks the object under the
 * pointer (shift adds or removes it), a drag on nothing marks out a box, a drag on a selected
 * object moves the selection (actors and regions by pixels, or grid steps while snapping; tiles
 * by whole cells). The inspector and inventory show each change.
 */
public class SelectionController
{
	private static final LanguagePack lang = LanguagePack.get();

	private final Designer canvas;
	private final GroupSelection selection = new GroupSelection();

	/**
	 * Cached copy of the auto-snap toggle, which only refreshSnapToGrid updates.
	 */
	private boolean snapToGrid;
	/**
	 * Non-null only between a press and its release; drags with no press are ignored.
	 */
	private Point2D pressPoint;
	private Rectangle marquee;
	private boolean moving;
	/**
	 * The selection's origin at the press, so drags are measured from where the move began.
	 */
	private int startX, startY;

	public SelectionController(Designer canvas)
	{
		this.canvas = canvas;
	}

	public GroupSelection getSelection()
	{
		return selection;
	}

	public void refreshSnapToGrid()
	{
		snapToGrid = canvas.getTopBar().getAutoSnap().isSelected();
	}

	public boolean isSnapToGrid()
	{
		return snapToGrid;
	}

	/**
	 * Adds the object to the selection.
	 */
	public void select(Selection s)
	{
		selection.add(s);
		s.setSelected(true);
		selectionChanged();
	}

	public void deselect()
	{
		selection.setSelected(false);
		selection.clear();
		selectionChanged();
	}

	private void toggle(Selection s)
	{
		if(selection.contains(s))
		{
			s.setSelected(false);
			selection.remove(s);
			selectionChanged();
		}
		else
		{
			select(s);
		}
	}

	private void selectionChanged()
	{
		EditorSceneModel model = canvas.getModel();
		// An empty selection shows null, one object shows itself, and several show a fresh
		// GroupSelection over the objects.
		Selection shown = selection.getNumObjects() == 0 ? null
			: selection.getNumObjects() == 1 ? selection.getObjects().get(0) : new GroupSelection(selection.getObjects());

		if(model.getInspector() != null)
		{
			model.getInspector().setCurrentSelection(shown);
		}
		// The inventory follows only a single non-tile object or an empty selection, since null
		// passes both instanceof tests.
		if(model.getInventory() != null && !(shown instanceof GroupSelection) && !(shown instanceof TileSelection))
		{
			model.getInventory().matchSelection(shown);
		}
		canvas.selectionChanged();
		canvas.repaint();
	}

	/**
	 * Selects every object the designer works with now.
	 */
	public void selectAll()
	{
		selection.setSelected(false);
		selection.clear();
		// Passing null asks for the objects with no area limit, unlike the marquee query in
		// mouseReleased.
		for(Selection s : canvas.getSelectableObjects(null))
		{
			selection.add(s);
			s.setSelected(true);
		}
		selectionChanged();
	}

	/**
	 * Deletes the selected objects as one undoable step; empties selected tile cells.
	 */
	public void deleteSelection()
	{
		if(selection.getNumObjects() == 0)
		{
			return;
		}

		EditorSceneModel model = canvas.getModel();
		canvas.getUndoFactory().begin(lang.get("scene.undo.delete"));
		// Iterates a copy, so changes to the selection's list during removal cannot disturb the
		// loop; joints count as objects to remove here, unlike in moveBy.
		for(Selection s : new ArrayList<>(selection.getObjects()))
		{
			if(s instanceof ActorSelection a)
			{
				model.removeActor(a);
			}
			else if(s instanceof TileSelection t)
			{
				model.setTile(t.getLayer(), t.getCol(), t.getRow(), null);
			}
			else if(s instanceof JointSelection j)
			{
				model.removeJoint(j);
			}
			else if(s instanceof RegionSelection r)
			{
				model.removeRegion(r);
			}
			else if(s instanceof TerrainRegionSelection r)
			{
				model.removeTerrainRegion(r);
			}
		}
		canvas.getUndoFactory().end();
		deselect();
	}

	/**
	 * Moves the selection by a distance: actors and regions by pixels, tiles by the cells the
	 * distance covers.
	 */
	public void moveBy(int dx, int dy)
	{
		EditorSceneModel model = canvas.getModel();
		List<TileSelection> tiles = new ArrayList<>();
		for(Selection s : selection.getObjects())
		{
			if(s instanceof TileSelection t)
			{
				tiles.add(t);
			}
			else if(!(s instanceof JointSelection))
			{
				s.setLocation(model, s.getX() + dx, s.getY() + dy);
			}
		}

		if(!tiles.isEmpty())
		{
			// Integer division truncates toward zero: with 32-pixel tiles, dx 40 moves tiles one
			// cell, dx -40 one cell back, and dx 20 not at all, although actors still move 20
			// pixels.
			moveTiles(tiles, dx / model.getTileWidth(), dy / model.getTileHeight());
		}
		selection.calculateBounds();
		canvas.repaint();
	}

	/**
	 * Moves tiles by whole cells, all at once so that none lands on another before it moved; the
	 * cells they land on become the selection.
	 */
	private void moveTiles(List<TileSelection> tiles, int dc, int dr)
	{
		// Clears every source cell before filling any target cell: moving cells 3 and 4 one step
		// right, placing 3 on 4 first would then have 4's clearing wipe it.
		if(dc == 0 && dr == 0)
		{
			return;
		}

		EditorSceneModel model = canvas.getModel();
		List<TileData> data = new ArrayList<>();
		for(TileSelection t : tiles)
		{
			data.add(t.getTileData());
			model.setTile(t.getLayer(), t.getCol(), t.getRow(), null);
		}
		for(int i = 0; i < tiles.size(); i++)
		{
			TileSelection t = tiles.get(i);
			model.setTile(t.getLayer(), t.getCol() + dc, t.getRow() + dr, data.get(i));
			t.setSelected(false);
			selection.remove(t);
			// The selection switches to the tile object now at the target cell; if the layer
			// returns none, that tile drops out of the selection.
			TileSelection moved = t.getLayer().getTileAt(t.getCol() + dc, t.getRow() + dr);
			if(moved != null)
			{
				moved.setSelected(true);
				selection.add(moved);
			}
		}
	}

	//=====================================================================================
	// The select tool

	public void mousePressed(MouseEvent e, Point2D p)
	{
		pressPoint = p;
		marquee = null;
		moving = false;

		Selection hit = canvas.getObjectAt(p);

		// A shift-click only toggles the hit object and starts no drag, since marquee and moving
		// stay unset.
		if(e.isShiftDown())
		{
			if(hit != null)
			{
				toggle(hit);
			}
			return;
		}

		// A press on empty space clears the selection and starts a zero-size box at the press
		// point.
		if(hit == null)
		{
			deselect();
			marquee = new Rectangle((int) p.getX(), (int) p.getY(), 0, 0);
			return;
		}

		// Pressing an already selected object keeps the whole group so it moves together.
		if(!selection.contains(hit))
		{
			deselect();
			select(hit);
		}

		moving = true;
		startX = selection.getX();
		startY = selection.getY();
		// Closed by mouseReleased, so the whole drag undoes as one step.
		canvas.getUndoFactory().begin(lang.get("scene.undo.move"));
	}

	public void mouseDragged(MouseEvent e, Point2D p)
	{
		if(pressPoint == null)
		{
			return;
		}

		if(marquee != null)
		{
			marquee.setFrameFromDiagonal(pressPoint, p);
			canvas.repaint();
		}
		else if(moving)
		{
			if(isTilesOnly())
			{
				int tw = canvas.getModel().getTileWidth();
				int th = canvas.getModel().getTileHeight();
				// Cells still to move equal total drag cells minus cells already moved: with
				// 32-pixel tiles, a 50-pixel drag rounds to 2, and if the selection already moved
				// 32 pixels, dc is 2 - 1 = 1.
				int dc = (int) Math.round((p.getX() - pressPoint.getX()) / tw) - (selection.getX() - startX) / tw;
				int dr = (int) Math.round((p.getY() - pressPoint.getY()) / th) - (selection.getY() - startY) / th;
				moveBy(dc * tw, dr * th);
				return;
			}

			int x = startX + (int) Math.round(p.getX() - pressPoint.getX());
			int y = startY + (int) Math.round(p.getY() - pressPoint.getY());

			if(snapToGrid)
			{
				// Snaps the target origin, not the offset: startX 10 dragged 23 pixels gives 33,
				// and a 16-pixel grid gives round(2.06) * 16 = 32.
				x = Math.round(x / (float) canvas.getGridWidth()) * canvas.getGridWidth();
				y = Math.round(y / (float) canvas.getGridHeight()) * canvas.getGridHeight();
			}

			// Moves by the difference from the current position, so repeated drag events don't add
			// up.
			moveBy(x - selection.getX(), y - selection.getY());
		}
	}

	public void mouseReleased(MouseEvent e, Point2D p)
	{
		if(marquee != null)
		{
			// The box adds to the selection cleared at the press, then announces the change once.
			for(Selection s : canvas.getSelectableObjects(marquee))
			{
				selection.add(s);
				s.setSelected(true);
			}
			marquee = null;
			selectionChanged();
		}
		else if(moving)
		{
			moving = false;
			canvas.getUndoFactory().end();
			if(canvas.getModel().getInspector() != null)
			{
				canvas.getModel().getInspector().refresh();
			}
		}
		pressPoint = null;
	}

	private boolean isTilesOnly()
	{
		// An empty selection also counts as tiles only.
		for(Selection s : selection.getObjects())
		{
			if(!(s instanceof TileSelection))
			{
				return false;
			}
		}
		return true;
	}

	//=====================================================================================
	// Drawing

	/**
	 * Outlines the selected objects and the box being marked out, on a graphics in scene pixels
	 * times the zoom.
	 */
	public void paint(Graphics2D g, float zoom)
	{
		AffineTransform scale = AffineTransform.getScaleInstance(zoom, zoom);
		g.setStroke(new BasicStroke(2));

		for(Selection s : selection.getObjects())
		{
			Shape shape = s.getArea();
			Color color = Color.WHITE;

			// Actors on an interactive layer are shifted by the layer's offset and drawn in its
			// handle color, white if it has none.
			if(s instanceof ActorSelection a && canvas.getModel().getLayer(a.getLayerID()) instanceof InteractiveLayerView l)
			{
				shape = AffineTransform.getTranslateInstance(l.getXOffset(), l.getYOffset()).createTransformedShape(shape);
				color = l.getHandleColor() == null ? Color.WHITE : l.getHandleColor();
			}

			Shape outline = scale.createTransformedShape(shape);
			// Each outline is drawn twice, 2 pixels black and then 1 pixel in color, so a dark
			// border shows on any background.
			g.setColor(Color.BLACK);
			g.draw(outline);
			g.setColor(color);
			g.setStroke(new BasicStroke(1));
			g.draw(outline);
			g.setStroke(new BasicStroke(2));
		}

		if(marquee != null)
		{
			Shape box = scale.createTransformedShape(marquee);
			// The box is a dashed line, 4 pixels on and 4 off, over a white fill at alpha 60.
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {4, 4}, 0));
			g.setColor(new Color(255, 255, 255, 60));
			g.fill(box);
			g.setColor(Color.DARK_GRAY);
			g.draw(box);
		}

		g.setStroke(new BasicStroke(1));
	}
}
