package callera.sw.app.editors.tileset;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.comp.dg.DialogPanel;
import callera.app.main.MainWindow;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * Edits a box tile shape: its left, top, width and height in fractions of a tile, in steps of an
 * eighth. Shown at once; the constructor returns when the dialog is closed.
 */
@SuppressWarnings("serial")
public final class BoxEditorDialog extends ShapeEditorDialog
{
	private JSpinner x;
	private JSpinner y;
	private JSpinner w;
	private JSpinner h;
	private JPanel preview;
	
	public BoxEditorDialog(ShapeEntry entry, Map<Integer, ShapeEntry> shapes, boolean isNew)
	{
		super(MainWindow.get(), lang.get(isNew ? "tset.shapes.box.new" : "tset.shapes.box.edit"), entry, shapes);
		showDialog();
	}
	
	@Override
	protected void addShapeRows(DialogPanel panel)
	{
		// The box's bounds; a shape that is no box at all opens at the bounds of its points.
		float left = 0, top = 0, width = 0, height = 0;
		
		if(getEntry().getShape() instanceof PolygonDef p && p.getVertexCount() > 0)
		{
			left = Float.MAX_VALUE;
			top = Float.MAX_VALUE;
			
			for(Vec2 v : p.getVertexArray())
			{
				left = Math.min(left, v.x);
				top = Math.min(top, v.y);
			}
			
			width = p.getWidth();
			height = p.getHeight();
		}
		
		x = createSpinner(left);
		y = createSpinner(top);
		w = createSpinner(width);
		h = createSpinner(height);
		
		preview = new JPanel()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				PolygonDef box = createShape();
				paintTile((Graphics2D) g, getWidth() - 1, getHeight() - 1, null, true, box == null ? new Vec2[0] : box.getVertexArray());
			}
		};
		
		Dimension d = new Dimension(97, 97);
		preview.setPreferredSize(d);
		preview.setMinimumSize(d);
		preview.setMaximumSize(d);
		
		panel.addGenericRow(lang.get("tset.shapes.box.x"), x);
		panel.addGenericRow(lang.get("tset.shapes.box.y"), y);
		panel.addGenericRow(lang.get("tset.shapes.box.w"), w);
		panel.addGenericRow(lang.get("tset.shapes.box.h"), h);
		panel.addGenericRow("", preview);
	}
	
	private JSpinner createSpinner(float value)
	{
		JSpinner spinner = new JSpinner(new SpinnerNumberModel(Math.max(0.0, Math.min(1.0, value)), 0.0, 1.0, 1.0 / GRID));
		spinner.addChangeListener(e ->
		{
			verify();
			preview.repaint();
		});
		return spinner;
	}
	
	private static float value(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).floatValue();
	}
	
	/**
	 * The box in the winding of the tile shapes; null while it has no area or leaves the tile.
	 */
	@Override
	protected PolygonDef createShape()
	{
		float x1 = value(x);
		float y1 = value(y);
		float x2 = x1 + value(w);
		float y2 = y1 + value(h);
		
		if(x2 <= x1 || y2 <= y1 || x2 > 1.0001f || y2 > 1.0001f)
		{
			return null;
		}
		
		PolygonDef box = new PolygonDef();
		box.addVertex(new Vec2(x1, y1));
		box.addVertex(new Vec2(x1, Math.min(1, y2)));
		box.addVertex(new Vec2(Math.min(1, x2), Math.min(1, y2)));
		box.addVertex(new Vec2(Math.min(1, x2), y1));
		return box;
	}
}
