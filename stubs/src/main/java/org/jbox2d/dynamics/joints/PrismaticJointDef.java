// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.PrismaticJointDef (the scene's sliding joint).
package org.jbox2d.dynamics.joints;

import org.jbox2d.common.Vec2;

public class PrismaticJointDef extends JointDef
{
	public PrismaticJointDef()
	{
		// jbox2d's own PrismaticJointDef sets its type to JointType.PRISMATIC_JOINT; this stub
		// passes SLIDING_JOINT instead.
		super(JointType.SLIDING_JOINT);
	}

	public Vec2 localAxis1 = new Vec2(1, 0);
	public boolean enableLimit;
	public float lowerTranslation;
	public float upperTranslation;
	public boolean enableMotor;
	public float maxMotorForce;
	public float motorSpeed;
}
