package callera.sw.app.editors.tileset;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.comp.dg.DialogPanel;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * Edits a polygon tile shape on a picture of the tile: a press adds a point (or takes the one under
 * it), a drag moves it, a right press removes it. Points lie in fractions of the tile. Shown at
 * once; the constructor returns when the dialog is closed.
 */
@SuppressWarnings("serial")
public final class PolyEditorDialog extends ShapeEditorDialog
{
	/**
	 * How near, in pixels, a press must be to a point to take it.
	 */
	private static final int HANDLE = 5;
	
	private final boolean showGrid;
	private final Image background;
	private final int width;
	private final int height;
	private final boolean snapToGrid;
	private final ArrayList<Vec2> points = new ArrayList<Vec2>();
	private JPanel canvas;
	
	/**
	 * @param showGrid whether the eighths of the tile are drawn
	 * @param background the tile's picture, or null
	 * @param width the size of the tile on screen
	 * @param snapToGrid whether points snap to the eighths of the tile
	 */
	public PolyEditorDialog(JFrame owner, Map<Integer, ShapeEntry> shapes, ShapeEntry entry, boolean isNew, boolean showGrid, Image background, int width, int height, boolean snapToGrid)
	{
		super(owner, lang.get(isNew ? "tset.shapes.poly.new" : "tset.shapes.poly.edit"), entry, shapes);
		this.showGrid = showGrid;
		this.background = background;
		this.width = width;
		this.height = height;
		this.snapToGrid = snapToGrid;
		
		if(entry.getShape() instanceof PolygonDef p)
		{
			for(Vec2 v : p.getVertexArray())
			{
				points.add(v);
			}
		}
		
		showDialog();
	}
	
	@Override
	protected void addShapeRows(DialogPanel panel)
	{
		canvas = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				paintTile((Graphics2D) g, width, height, background, showGrid, points.toArray(new Vec2[0]));
			}
		};
		
		Dimension d = new Dimension(width + 1, height + 1);
		canvas.setPreferredSize(d);
		canvas.setMinimumSize(d);
		canvas.setMaximumSize(d);
		
		MouseAdapter mouse = new MouseAdapter()
		{
			private Vec2 dragged;
			
			@Override
			public void mousePressed(MouseEvent e)
			{
				dragged = pointAt(e.getX(), e.getY());
				
				if(SwingUtilities.isRightMouseButton(e))
				{
					points.remove(dragged);
					dragged = null;
				}
				else if(dragged == null)
				{
					dragged = new Vec2();
					points.add(dragged);
					moveTo(dragged, e.getX(), e.getY());
				}
				
				changed();
			}
			
			@Override
			public void mouseDragged(MouseEvent e)
			{
				if(dragged != null)
				{
					moveTo(dragged, e.getX(), e.getY());
					changed();
				}
			}
			
			@Override
			public void mouseReleased(MouseEvent e)
			{
				dragged = null;
			}
		};
		
		canvas.addMouseListener(mouse);
		canvas.addMouseMotionListener(mouse);
		
		panel.addGenericRow("", canvas);
		panel.addDescriptionNoSpace(lang.get("tset.shapes.poly.help"));
	}
	
	private Vec2 pointAt(int px, int py)
	{
		for(Vec2 v : points)
		{
			if(Math.abs(v.x * width - px) <= HANDLE && Math.abs(v.y * height - py) <= HANDLE)
			{
				return v;
			}
		}
		
		return null;
	}
	
	/**
	 * Puts the point under the mouse, kept inside the tile and, when snapping, on the nearest
	 * eighth.
	 */
	private void moveTo(Vec2 v, int px, int py)
	{
		float x = Math.max(0, Math.min(1, (float) px / width));
		float y = Math.max(0, Math.min(1, (float) py / height));
		
		if(snapToGrid)
		{
			x = Math.round(x * GRID) / (float) GRID;
			y = Math.round(y * GRID) / (float) GRID;
		}
		
		v.x = x;
		v.y = y;
	}
	
	private void changed()
	{
		verify();
		canvas.repaint();
	}
	
	/**
	 * The points as a polygon, put in order as the game's reader does: turned to the tile shapes'
	 * winding, kept within the tile, without repeated points. Null under three points.
	 */
	@Override
	protected PolygonDef createShape()
	{
		PolygonDef poly = new PolygonDef();
		
		for(Vec2 v : points)
		{
			poly.addVertex(v);
		}
		
		poly.ensureCorrectVertexDirection();
		poly.ensureVertexBounds(0.0f, 1.0f, 0.01f);
		poly.ensureNoZeroLengthEdges();
		return poly.getVertexCount() >= 3 ? poly : null;
	}
}
