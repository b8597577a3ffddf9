package callera.sw.core.lib.shapes;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.engine.mbs.res.MbsShape;
import mbs.io.MbsList;

/**
 * A named collision shape: one of the game's tile shapes (ID from the game's shape map, points
 * as fractions of a tile) or one of an animation's shapes (ID -1, points in pixels).
 */
public class ShapeEntry
{
	private final int ID;
	private String name;
	private final ShapeDef shape;

	/**
	 * @param shape a PolygonDef or CircleDef; null for "no shape"
	 */
	public ShapeEntry(int ID, String name, ShapeDef shape)
	{
		this.ID = ID;
		this.name = name;
		this.shape = shape;
	}

	public int getID()
	{
		return ID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public ShapeDef getShape()
	{
		return shape;
	}

	/**
	 * An entry with the same ID and name and a copy of the shape.
	 */
	public ShapeEntry copy()
	{
		return new ShapeEntry(ID, name, copyShape(shape));
	}

	static ShapeDef copyShape(ShapeDef shape)
	{
		if(shape instanceof PolygonDef p)
		{
			PolygonDef copy = new PolygonDef();
			copy.set(p);
			return copy;
		}
		if(shape instanceof CircleDef c)
		{
			CircleDef copy = new CircleDef();
			copy.radius = c.radius;
			copy.density = c.density;
			return copy;
		}
		return shape;
	}

	/**
	 * The shape as a "poly" element (points as "x,y" pairs joined by "#") or a "circle" element
	 * (radius "r"), with its id, name and density.
	 */
	public Element toXML(Document doc)
	{
		Element e = doc.createElement(shape instanceof CircleDef ? "circle" : "poly");
		e.setAttribute("id", String.valueOf(ID));
		e.setAttribute("name", name);
		e.setAttribute("density", String.valueOf(shape == null ? 0 : shape.density));
		if(shape instanceof CircleDef c)
		{
			e.setAttribute("r", String.valueOf(c.radius));
		}
		else if(shape instanceof PolygonDef p)
		{
			StringBuilder pts = new StringBuilder();
			for(Vec2 v : p.getVertexArray())
			{
				pts.append(pts.length() == 0 ? "" : "#").append(v.x).append(',').append(v.y);
			}
			e.setAttribute("pts", pts.toString());
		}
		return e;
	}

	/**
	 * Reads an element toXML writes; null for any other tag.
	 */
	public static ShapeEntry fromXML(Element e)
	{
		ShapeDef shape;
		if(e.getTagName().equals("circle"))
		{
			CircleDef c = new CircleDef();
			c.radius = Float.parseFloat(e.getAttribute("r"));
			shape = c;
		}
		else if(e.getTagName().equals("poly"))
		{
			PolygonDef p = new PolygonDef();
			for(String pt : e.getAttribute("pts").split("#"))
			{
				if(!pt.isEmpty())
				{
					String[] xy = pt.split(",");
					p.addVertex(new Vec2(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
				}
			}
			shape = p;
		}
		else
		{
			return null;
		}
		shape.density = e.hasAttribute("density") ? Float.parseFloat(e.getAttribute("density")) : 0;
		return new ShapeEntry(Integer.parseInt(e.getAttribute("id")), e.getAttribute("name"), shape);
	}

	/**
	 * Fills the MBS form of the shape the engine reads.
	 */
	public void toMbs(MbsShape m)
	{
		m.setId(ID);
		m.setName(name);
		m.setDensity(shape == null ? 0 : shape.density);
		m.setKind(shape instanceof CircleDef ? "circle" : "poly");
		m.setRadius(shape instanceof CircleDef c ? c.radius : 0);
		Vec2[] pts = shape instanceof PolygonDef p ? p.getVertexArray() : new Vec2[0];
		MbsList<Float> points = m.createPoints(pts.length * 2);
		for(Vec2 v : pts)
		{
			points.add(v.x);
			points.add(v.y);
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
