package callera.sw.app.editors.scene.regions;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.app.editors.scene.select.Selection;
import callera.sw.core.lib.scene.Region;

/**
 * A region of the scene. Its position is the top left of its bounds; its shape (a circle, or a
 * polygon such as a box) lies around the centre of those bounds. Moving or renaming puts a new
 * Region in place of the old one.
 */
public class RegionSelection extends Selection
{
	private Region region;

	public RegionSelection(Region region)
	{
		this.region = region;
		calculateBounds();
	}

	public Region getRegion()
	{
		return region;
	}

	public void setRegion(Region region)
	{
		this.region = region;
		calculateBounds();
	}

	/**
	 * Takes the size from the shape, which may have been changed, keeping the top left.
	 */
	@Override
	public void calculateBounds()
	{
		float[] size = shapeSize(region.getShape());
		if(size[0] != region.getWidth() || size[1] != region.getHeight())
		{
			region = new Region(region.getID(), region.getName(), region.getType(), region.getShape(), region.getColor(), region.getX(), region.getY(), size[0], size[1]);
		}
		bounds.setBounds(Math.round(region.getX()), Math.round(region.getY()), Math.round(size[0]), Math.round(size[1]));
	}

	@Override
	public Area getArea()
	{
		return new Area(outline(region));
	}

	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		model.setRegion(this, new Region(region.getID(), region.getName(), region.getType(), region.getShape(), region.getColor(), x, y, region.getWidth(), region.getHeight()));
	}

	public void setName(String name)
	{
		setRegion(new Region(region.getID(), name, region.getType(), region.getShape(), region.getColor(), region.getX(), region.getY(), region.getWidth(), region.getHeight()));
	}

	/**
	 * Width and height of a shape: a circle's diameter, a polygon's extent.
	 */
	static float[] shapeSize(ShapeDef shape)
	{
		if(shape instanceof CircleDef c)
		{
			return new float[] {c.radius * 2, c.radius * 2};
		}
		PolygonDef p = (PolygonDef) shape;
		return new float[] {p.getWidth(), p.getHeight()};
	}

	/**
	 * The region's outline in the scene.
	 */
	public static Shape outline(Region r)
	{
		double cx = r.getX() + r.getWidth() / 2.0;
		double cy = r.getY() + r.getHeight() / 2.0;

		if(r.getShape() instanceof CircleDef c)
		{
			return new Ellipse2D.Double(cx - c.radius, cy - c.radius, c.radius * 2, c.radius * 2);
		}

		Path2D.Double path = new Path2D.Double();
		Vec2[] v = ((PolygonDef) r.getShape()).getVertexArray();
		for(int i = 0; i < v.length; i++)
		{
			if(i == 0)
			{
				path.moveTo(cx + v[i].x, cy + v[i].y);
			}
			else
			{
				path.lineTo(cx + v[i].x, cy + v[i].y);
			}
		}
		path.closePath();
		return path;
	}
}
