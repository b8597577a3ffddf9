package callera.sw.app.editors.tileset;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * The tiles of a tileset laid out as its sheet, framesAcross by framesDown, at a zoom. In select
 * mode a press or drag selects a rectangle of tiles, which the page then edits; in move mode a
 * tile is dragged onto another and the two change places. The tiles' shapes can be drawn over
 * them in a colour.
 */
@SuppressWarnings("serial")
public final class TileGrid extends JPanel implements MouseListener, MouseMotionListener
{
	private static final LanguagePack lang = LanguagePack.get();
	private static final Color SELECTION_COLOR = new Color(0xF39C12);
	private static final AlphaComposite HALF = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
	
	private final TilesetPage page;
	private final TilesetTab tab;
	private final EditableTileset model;
	
	private float scale = 1.0f;
	private boolean moving = false;
	private boolean drawsShapes = false;
	private Color shapesColor;
	
	/**
	 * The selected tiles in grid cells, null while none is selected.
	 */
	private Rectangle selection;
	/**
	 * The cell a press started on, and in move mode the cell the drag is over.
	 */
	private Point anchor;
	private Point target;
	
	public TileGrid(TilesetPage page, TilesetTab tab, EditableTileset model)
	{
		this.page = page;
		this.tab = tab;
		this.model = model;
		
		setBackground(Theme.EDITOR_BG_COLOR);
		addMouseListener(this);
		addMouseMotionListener(this);
		resetSize();
		refreshLabels();
	}
	
	//--------------------------------------------------------------------------------------------
	// Size and zoom
	//--------------------------------------------------------------------------------------------
	
	private int cellWidth()
	{
		return Math.max(1, Math.round(model.getTileWidth() * scale));
	}
	
	private int cellHeight()
	{
		return Math.max(1, Math.round(model.getTileHeight() * scale));
	}
	
	/**
	 * One pixel of grid line around every cell, e.g. 4 tiles of 16 px at 200% take 4 * 32 + 1.
	 */
	private void resetSize()
	{
		Dimension d = new Dimension(model.getFramesAcross() * cellWidth() + 1, model.getFramesDown() * cellHeight() + 1);
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		revalidate();
		repaint();
	}
	
	/**
	 * Zoom doubles and halves between 25% and 800%.
	 */
	public void zoomIn()
	{
		scale = Math.min(8.0f, scale * 2);
		resetSize();
	}
	
	public void zoomOut()
	{
		scale = Math.max(0.25f, scale / 2);
		resetSize();
	}
	
	public float getZoomScale()
	{
		return scale;
	}
	
	/**
	 * Follows a change of the tileset (tile size, rows, columns, tiles). A selection that no
	 * longer fits the grid is dropped; one that still does is shown to the page again, so its
	 * editor shows the tiles as they now are.
	 */
	public void refresh()
	{
		resetSize();
		
		if(selection != null && !new Rectangle(0, 0, model.getFramesAcross(), model.getFramesDown()).contains(selection))
		{
			selection = null;
			page.switchToBlank();
		}
		
		if(selection != null)
		{
			showSelection();
		}
		
		refreshLabels();
	}
	
	//--------------------------------------------------------------------------------------------
	// Modes and shapes
	//--------------------------------------------------------------------------------------------
	
	public void selectMode()
	{
		moving = false;
		setCursor(Cursor.getDefaultCursor());
	}
	
	public void moveMode()
	{
		moving = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}
	
	public void setShapesColor(Color shapesColor)
	{
		this.shapesColor = shapesColor;
	}
	
	public void setDrawsShapes(boolean drawsShapes)
	{
		this.drawsShapes = drawsShapes;
	}
	
	public boolean drawsShapes()
	{
		return drawsShapes;
	}
	
	//--------------------------------------------------------------------------------------------
	// Selection
	//--------------------------------------------------------------------------------------------
	
	/**
	 * @return the selected cells (x, y, width and height in tiles), or null for none
	 */
	public Rectangle getSelection()
	{
		return selection == null ? null : new Rectangle(selection);
	}
	
	private EditableTile tileAt(int x, int y)
	{
		int index = y * model.getFramesAcross() + x;
		return index < model.getTiles().size() ? model.getTiles().get(index) : null;
	}
	
	private ArrayList<EditableTile> getSelectedTiles()
	{
		ArrayList<EditableTile> tiles = new ArrayList<EditableTile>();
		
		if(selection != null)
		{
			for(int y = selection.y; y < selection.y + selection.height; y++)
			{
				for(int x = selection.x; x < selection.x + selection.width; x++)
				{
					EditableTile t = tileAt(x, y);
					
					if(t != null)
					{
						tiles.add(t);
					}
				}
			}
		}
		
		return tiles;
	}
	
	/**
	 * One tile opens the single tile editor, more the editor for several, none the blank view.
	 */
	private void showSelection()
	{
		ArrayList<EditableTile> tiles = getSelectedTiles();
		
		if(tiles.isEmpty())
		{
			page.switchToBlank();
		}
		else if(tiles.size() == 1)
		{
			page.switchToSingle(tiles.get(0));
		}
		else
		{
			page.switchToMulti(tiles);
		}
	}
	
	private void refreshLabels()
	{
		page.setLabelText(
			lang.get("tset.details1", String.valueOf(model.getTileWidth()), String.valueOf(model.getTileHeight())),
			lang.get("tset.details2", String.valueOf(model.getFramesAcross()), String.valueOf(model.getFramesDown())),
			lang.get("tset.details3", String.valueOf(getSelectedTiles().size())));
	}
	
	/**
	 * The cell under the point, null outside the grid.
	 */
	private Point cellAt(MouseEvent e)
	{
		int x = e.getX() / cellWidth();
		int y = e.getY() / cellHeight();
		
		if(e.getX() < 0 || e.getY() < 0 || x >= model.getFramesAcross() || y >= model.getFramesDown())
		{
			return null;
		}
		
		return new Point(x, y);
	}
	
	/**
	 * Clamps the point to the grid, so a drag past its edge selects up to the edge.
	 */
	private Point clampedCellAt(MouseEvent e)
	{
		int x = Math.max(0, Math.min(model.getFramesAcross() - 1, e.getX() / cellWidth()));
		int y = Math.max(0, Math.min(model.getFramesDown() - 1, e.getY() / cellHeight()));
		return new Point(x, y);
	}
	
	//--------------------------------------------------------------------------------------------
	// Mouse
	//--------------------------------------------------------------------------------------------
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		Point cell = cellAt(e);
		anchor = cell;
		target = null;
		
		if(cell == null)
		{
			// A press beside the tiles selects nothing.
			if(selection != null)
			{
				selection = null;
				page.switchToBlank();
				refreshLabels();
			}
		}
		else
		{
			selection = new Rectangle(cell.x, cell.y, 1, 1);
		}
		
		repaint();
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		if(anchor == null)
		{
			return;
		}
		
		Point cell = clampedCellAt(e);
		
		if(moving)
		{
			target = cell;
		}
		else
		{
			selection = new Rectangle(Math.min(anchor.x, cell.x), Math.min(anchor.y, cell.y),
				Math.abs(anchor.x - cell.x) + 1, Math.abs(anchor.y - cell.y) + 1);
		}
		
		repaint();
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{
		if(anchor == null)
		{
			return;
		}
		
		if(moving && target != null && !target.equals(anchor))
		{
			swapTiles(anchor, target);
			selection = new Rectangle(target.x, target.y, 1, 1);
		}
		
		anchor = null;
		target = null;
		showSelection();
		refreshLabels();
		repaint();
	}
	
	/**
	 * The two tiles change places in the sheet; they keep their IDs, so scenes still show them.
	 */
	private void swapTiles(Point a, Point b)
	{
		int i = a.y * model.getFramesAcross() + a.x;
		int j = b.y * model.getFramesAcross() + b.x;
		
		if(i >= model.getTiles().size() || j >= model.getTiles().size())
		{
			return;
		}
		
		EditableTile t = model.getTiles().get(i);
		model.getTiles().set(i, model.getTiles().get(j));
		model.getTiles().set(j, t);
		model.markAsMustWrite();
		tab.getDocument().markAsDirty();
	}
	
	@Override
	public void mouseMoved(MouseEvent e)
	{
	}
	
	@Override
	public void mouseClicked(MouseEvent e)
	{
	}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{
	}
	
	@Override
	public void mouseExited(MouseEvent e)
	{
	}
	
	//--------------------------------------------------------------------------------------------
	// Painting
	//--------------------------------------------------------------------------------------------
	
	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, scale < 1
			? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		
		int cw = cellWidth();
		int ch = cellHeight();
		
		for(int y = 0; y < model.getFramesDown(); y++)
		{
			for(int x = 0; x < model.getFramesAcross(); x++)
			{
				EditableTile tile = tileAt(x, y);
				
				if(tile == null)
				{
					continue;
				}
				
				// An autotile shows its full piece, any other tile its first frame.
				EditableAnimation anim = tile.getDefaultAnimation() != null ? tile.getDefaultAnimation() : tile.getAnimation();
				Image img = anim.getImage(0);
				
				if(img != null)
				{
					g2.drawImage(img, x * cw + 1, y * ch + 1, cw - 1, ch - 1, null);
				}
				
				if(drawsShapes && shapesColor != null)
				{
					paintShape(g2, tile.getShape(), x * cw + 1, y * ch + 1, cw - 1, ch - 1);
				}
			}
		}
		
		g2.setColor(Theme.BORDER_COLOR);
		
		for(int x = 0; x <= model.getFramesAcross(); x++)
		{
			g2.drawLine(x * cw, 0, x * cw, model.getFramesDown() * ch);
		}
		
		for(int y = 0; y <= model.getFramesDown(); y++)
		{
			g2.drawLine(0, y * ch, model.getFramesAcross() * cw, y * ch);
		}
		
		Composite composite = g2.getComposite();
		
		if(selection != null)
		{
			g2.setColor(SELECTION_COLOR);
			g2.setStroke(new BasicStroke(2));
			g2.drawRect(selection.x * cw + 1, selection.y * ch + 1, selection.width * cw - 1, selection.height * ch - 1);
		}
		
		if(target != null)
		{
			g2.setComposite(HALF);
			g2.setColor(SELECTION_COLOR);
			g2.fillRect(target.x * cw + 1, target.y * ch + 1, cw - 1, ch - 1);
			g2.setComposite(composite);
		}
	}
	
	/**
	 * Tile shapes are given in fractions of the tile, so 1.0 is the cell's full width or height.
	 */
	private void paintShape(Graphics2D g2, ShapeEntry shape, int x, int y, int w, int h)
	{
		if(shape == null || !(shape.getShape() instanceof PolygonDef poly))
		{
			return;
		}
		
		Vec2[] verts = poly.getVertexArray();
		int[] xp = new int[verts.length];
		int[] yp = new int[verts.length];
		
		for(int i = 0; i < verts.length; i++)
		{
			xp[i] = x + Math.round(verts[i].x * w);
			yp[i] = y + Math.round(verts[i].y * h);
		}
		
		Composite composite = g2.getComposite();
		g2.setComposite(HALF);
		g2.setColor(shapesColor);
		g2.fillPolygon(xp, yp, verts.length);
		g2.setComposite(composite);
	}
}
