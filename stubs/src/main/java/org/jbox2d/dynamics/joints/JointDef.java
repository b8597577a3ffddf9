// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.JointDef: what every joint definition has (its fields are in CalleraJointDef).
package org.jbox2d.dynamics.joints;

import callera.sw.core.lib.joints.CalleraJointDef;

public abstract class JointDef extends CalleraJointDef
{
	protected JointDef(JointType type)
	{
		super(type);
	}
}
