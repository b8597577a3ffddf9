// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.RevoluteJointDef (the scene's hinge joint).
package org.jbox2d.dynamics.joints;

public class RevoluteJointDef extends JointDef
{
	public RevoluteJointDef()
	{
		super(JointType.HINGE_JOINT);
	}

	public boolean enableLimit;
	public float lowerAngle;
	public float upperAngle;
	public boolean enableMotor;
	public float maxMotorTorque;
	public float motorSpeed;
}
