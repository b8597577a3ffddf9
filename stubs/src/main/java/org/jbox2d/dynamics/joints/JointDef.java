// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.JointDef: what every joint definition has.
package org.jbox2d.dynamics.joints;

public abstract class JointDef
{
	public String name;
	public boolean collideConnected;
}
