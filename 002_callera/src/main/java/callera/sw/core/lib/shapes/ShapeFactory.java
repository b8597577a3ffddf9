package callera.sw.core.lib.shapes;

import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;

/**
 * Makes box polygons in the winding of the editor's shapes.
 */
public final class ShapeFactory
{
	private ShapeFactory() {}

	/**
	 * A box with its top left corner at x, y.
	 */
	public static PolygonDef createBox(int x, int y, float width, float height)
	{
		return box(x, y, x + width, y + height);
	}

	/**
	 * A box between two corners.
	 */
	public static PolygonDef createBox2(int x1, int y1, int x2, int y2)
	{
		return box(x1, y1, x2, y2);
	}

	private static PolygonDef box(float x1, float y1, float x2, float y2)
	{
		PolygonDef p = new PolygonDef();
		p.addVertex(new Vec2(x1, y1));
		p.addVertex(new Vec2(x1, y2));
		p.addVertex(new Vec2(x2, y2));
		p.addVertex(new Vec2(x2, y1));
		return p;
	}
}
