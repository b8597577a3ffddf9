// Replaces jbox2d 2.0's org.jbox2d.collision.CircleDef: a circle given by its radius.
package org.jbox2d.collision;

public class CircleDef extends ShapeDef
{
	public float radius;
}
