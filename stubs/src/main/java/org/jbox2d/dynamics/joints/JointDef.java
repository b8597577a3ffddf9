// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.JointDef: what every joint definition has
// (kind, name, collideConnected), held by the project's CalleraJointDef it extends.
package org.jbox2d.dynamics.joints;

import callera.sw.core.lib.joints.CalleraJointDef;

public abstract class JointDef extends CalleraJointDef
{
	protected JointDef(JointType type)
	{
		this.type = type;
	}
}
