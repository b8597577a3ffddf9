// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.DistanceJointDef (the scene's stick joint).
package org.jbox2d.dynamics.joints;

public class DistanceJointDef extends JointDef
{
	public DistanceJointDef()
	{
		super(JointType.STICK_JOINT);
	}

	public float frequencyHz;
	public float dampingRatio;
}
