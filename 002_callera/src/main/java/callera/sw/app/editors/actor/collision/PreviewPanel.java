/*
 * Paints, in order, the name, a light grey outline of the frame, the first frame scaled by ZOOM,
 * and then the shapes, after the graphics themselves are scaled, so shape points are in frame
 * pixels. The frame size comes from the first frame at construction, or 64 by 64 when there is
 * none, and from resetSize afterwards. ShapePane sets the selected shape, and CollisionPage sets
 * the name.
 */
package callera.sw.app.editors.actor.collision;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JPanel;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

import callera.app.lnf.Theme;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.shapes.ShapeEntry;

/**
 * Shows an animation's first frame at twice its size with its collision shapes drawn over it, the
 * selected shape stronger, and the animation's name above.
 */
@SuppressWarnings("serial")
public class PreviewPanel extends JPanel
{
	/**
	 * With ZOOM 2 and MARGIN 20, a 32 by 48 frame gives a preferred size of 104 by 136.
	 */
	private static final int ZOOM = 2;
	private static final int MARGIN = 20;

	private final EditableAnimation animation;
	private String animationName;
	private ShapeEntry selected;
	private int frameWidth;
	private int frameHeight;

	public PreviewPanel(EditableAnimation animation)
	{
		this.animation = animation;
		this.animationName = animation.getName();
		setBackground(Theme.EDITOR_BG_COLOR);
		Image img = animation.getNumFrames() > 0 ? animation.getImage(0) : null;
		resetSize(img == null ? 64 : img.getWidth(null), img == null ? 64 : img.getHeight(null));
	}

	public void setAnimationName(String name)
	{
		animationName = name;
		repaint();
	}

	/**
	 * The frame the shapes are drawn on now has this size.
	 */
	public void resetSize(int width, int height)
	{
		frameWidth = width;
		frameHeight = height;
		setPreferredSize(new Dimension(width * ZOOM + MARGIN * 2, height * ZOOM + MARGIN * 2));
		revalidate();
		repaint();
	}

	public void setSelected(ShapeEntry shape)
	{
		selected = shape;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Theme.TEXT_COLOR);
		// The text baseline sits 5 pixels above the top margin, at y 15.
		g2.drawString(animationName == null ? "" : animationName, MARGIN, MARGIN - 5);

		g2.translate(MARGIN, MARGIN);
		g2.setColor(Color.LIGHT_GRAY);
		g2.drawRect(0, 0, frameWidth * ZOOM, frameHeight * ZOOM);
		// The image is read again on every paint and stretched to the stored frame size. A frame
		// of another size is therefore drawn stretched until resetSize is called.
		Image img = animation.getNumFrames() > 0 ? animation.getImage(0) : null;
		if(img != null)
		{
			g2.drawImage(img, 0, 0, frameWidth * ZOOM, frameHeight * ZOOM, null);
		}

		// After scaling, a stroke of 1/ZOOM keeps the outlines one screen pixel wide.
		g2.scale(ZOOM, ZOOM);
		g2.setStroke(new java.awt.BasicStroke(1f / ZOOM));
		for(ShapeEntry e : animation.getShapes())
		{
			java.awt.Shape s = toShape(e);
			if(s == null)
			{
				continue;
			}
			// The selected shape is drawn in orange and the others in blue, each with a
			// translucent fill and a solid outline.
			g2.setColor(e == selected ? new Color(220, 155, 55, 110) : new Color(80, 140, 220, 70));
			g2.fill(s);
			g2.setColor(e == selected ? new Color(220, 155, 55) : new Color(80, 140, 220));
			g2.draw(s);
		}
		g2.dispose();
	}

	/**
	 * Polygons by their points; circles around the frame's middle.
	 */
	private java.awt.Shape toShape(ShapeEntry e)
	{
		// A polygon with no points falls through and yields null, which the paint loop skips. A
		// circle is always centered on the frame's middle: a 64 by 64 frame with radius 32 gives
		// an ellipse at 0,0 sized 64.
		if(e.getShape() instanceof PolygonDef p && p.getVertexCount() > 0)
		{
			Path2D.Float path = new Path2D.Float();
			Vec2[] vs = p.getVertexArray();
			path.moveTo(vs[0].x, vs[0].y);
			for(int i = 1; i < vs.length; i++)
			{
				path.lineTo(vs[i].x, vs[i].y);
			}
			path.closePath();
			return path;
		}
		if(e.getShape() instanceof CircleDef c)
		{
			return new java.awt.geom.Ellipse2D.Float(frameWidth / 2f - c.radius, frameHeight / 2f - c.radius, c.radius * 2, c.radius * 2);
		}
		return null;
	}
}
