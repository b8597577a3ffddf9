// Replaces jbox2d 2.0's org.jbox2d.collision.PolygonDef: a polygon given by its vertices, in the
// winding the editor's shapes use (negative shoelace sum, e.g. (0,0),(0,1),(1,1),(1,0)).
package org.jbox2d.collision;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.common.Vec2;

public class PolygonDef extends ShapeDef
{
	private static final float MIN_EDGE = 1e-6f;

	private final List<Vec2> vertices = new ArrayList<>();

	public void addVertex(Vec2 v)
	{
		vertices.add(new Vec2(v.x, v.y));
	}

	/** Copies of the vertices, in order. */
	public Vec2[] getVertexArray()
	{
		Vec2[] result = new Vec2[vertices.size()];
		for(int i = 0; i < result.length; i++)
		{
			Vec2 v = vertices.get(i);
			result[i] = new Vec2(v.x, v.y);
		}
		return result;
	}

	public int getVertexCount()
	{
		return vertices.size();
	}

	/** Width of the bounding box, 0 with no vertices. */
	public float getWidth()
	{
		return extent(true);
	}

	/** Height of the bounding box, 0 with no vertices. */
	public float getHeight()
	{
		return extent(false);
	}

	private float extent(boolean horizontal)
	{
		if(vertices.isEmpty())
		{
			return 0;
		}
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for(Vec2 v : vertices)
		{
			float c = horizontal ? v.x : v.y;
			min = Math.min(min, c);
			max = Math.max(max, c);
		}
		return max - min;
	}

	/** Takes over the vertices and density of another polygon. */
	public void set(PolygonDef other)
	{
		List<Vec2> copy = new ArrayList<>();
		for(Vec2 v : other.vertices)
		{
			copy.add(new Vec2(v.x, v.y));
		}
		vertices.clear();
		vertices.addAll(copy);
		density = other.density;
	}

	/** Replaces the vertices with a box centred on the origin, from half-extents. */
	public void setAsBox(float hx, float hy)
	{
		vertices.clear();
		vertices.add(new Vec2(-hx, -hy));
		vertices.add(new Vec2(-hx, hy));
		vertices.add(new Vec2(hx, hy));
		vertices.add(new Vec2(hx, -hy));
	}

	/**
	 * Reverses the vertex order when the winding is the opposite of the editor's.
	 * Returns false when it had to flip.
	 */
	public boolean ensureCorrectVertexDirection()
	{
		double sum = 0;
		for(int i = 0; i < vertices.size(); i++)
		{
			Vec2 a = vertices.get(i);
			Vec2 b = vertices.get((i + 1) % vertices.size());
			sum += (double) a.x * b.y - (double) b.x * a.y;
		}
		if(sum > 0)
		{
			java.util.Collections.reverse(vertices);
			return false;
		}
		return true;
	}

	/** Clamps every coordinate into [min, max]; coordinates within epsilon of a bound snap to it. */
	public void ensureVertexBounds(float min, float max, float epsilon)
	{
		for(Vec2 v : vertices)
		{
			v.x = bound(v.x, min, max, epsilon);
			v.y = bound(v.y, min, max, epsilon);
		}
	}

	private static float bound(float c, float min, float max, float epsilon)
	{
		if(c < min + epsilon)
		{
			return min;
		}
		if(c > max - epsilon)
		{
			return max;
		}
		return c;
	}

	/** Drops vertices that coincide with the one before them, the last one compared with the first. */
	public void ensureNoZeroLengthEdges()
	{
		for(int i = vertices.size() - 1; i >= 0 && vertices.size() > 1; i--)
		{
			Vec2 a = vertices.get(i);
			Vec2 b = vertices.get((i + 1) % vertices.size());
			if(Math.abs(a.x - b.x) < MIN_EDGE && Math.abs(a.y - b.y) < MIN_EDGE)
			{
				vertices.remove(i);
			}
		}
	}
}
