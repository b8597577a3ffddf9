// Replaces jbox2d 2.0's org.jbox2d.collision.ShapeDef: the base of the shape definitions.
package org.jbox2d.collision;

public abstract class ShapeDef
{
	public float density;
}
