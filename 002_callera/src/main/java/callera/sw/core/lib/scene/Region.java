package callera.sw.core.lib.scene;

import java.awt.Color;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;

/**
 * An area of a scene that scripts can test actors against. The type is "box", "poly" or
 * "circle"; the shape is a CircleDef for a circle and a PolygonDef, relative to the position,
 * otherwise.
 */
public class Region
{
	private final int ID;
	private final String name;
	private final String type;
	private final ShapeDef shape;
	private Color color;
	private final float x;
	private final float y;
	private final float width;
	private final float height;

	public Region(int ID, String name, String type, ShapeDef shape, Color color, float x, float y, float width, float height)
	{
		this.ID = ID;
		this.name = name;
		this.type = type;
		this.shape = shape;
		this.color = color;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Region copy()
	{
		return new Region(ID, name, type, copyShape(shape), color, x, y, width, height);
	}

	static ShapeDef copyShape(ShapeDef shape)
	{
		if(shape instanceof CircleDef c)
		{
			CircleDef copy = new CircleDef();
			copy.radius = c.radius;
			copy.density = c.density;
			return copy;
		}
		PolygonDef copy = new PolygonDef();
		copy.set((PolygonDef) shape);
		return copy;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public ShapeDef getShape()
	{
		return shape;
	}

	public Color getColor()
	{
		return color;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}
}
