// Replaces jbox2d 2.0's org.jbox2d.dynamics.BodyDef, with the fields the actor physics page
// edits (bodyType 0 static, 1 kinematic, 2 dynamic).
package org.jbox2d.dynamics;

import org.jbox2d.collision.MassData;

public class BodyDef
{
	public int bodyType;
	public boolean isStatic;
	public boolean fixedRotation;
	public boolean ignoreGravity;
	public boolean allowSleep;
	public boolean isSleeping;
	public MassData massData = new MassData();
	public float friction;
	public float restitution;
	public float linearDamping;
	public float angularDamping;
}
