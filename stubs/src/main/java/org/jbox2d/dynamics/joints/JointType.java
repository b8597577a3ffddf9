// Replaces jbox2d 2.0's org.jbox2d.dynamics.joints.JointType: the kinds of joint a scene holds.
package org.jbox2d.dynamics.joints;

public enum JointType
{
	DISTANCE_JOINT,
	REVOLUTE_JOINT,
	PRISMATIC_JOINT
}
