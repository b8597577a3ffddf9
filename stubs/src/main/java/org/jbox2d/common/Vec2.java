// Replaces jbox2d 2.0's org.jbox2d.common.Vec2: a mutable 2D vector.
package org.jbox2d.common;

public class Vec2
{
	public float x;
	public float y;

	public Vec2()
	{
	}

	public Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
