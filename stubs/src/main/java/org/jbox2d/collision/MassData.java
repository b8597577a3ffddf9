// Replaces jbox2d 2.0's org.jbox2d.collision.MassData: mass and rotational inertia of a body.
package org.jbox2d.collision;

public class MassData
{
	public float mass;
	public float I;
}
