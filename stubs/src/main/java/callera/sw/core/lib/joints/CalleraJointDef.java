// Not outside code: the project's own joint definition, what a scene keeps of each joint (its id,
// name, kind and the two actors it joins). It stands in stubs/ because the joint definitions of the
// jbox2d replacement extend it, as the scene code needs (SceneWriter tests a CalleraJointDef for
// DistanceJointDef, RevoluteJointDef and PrismaticJointDef).
package callera.sw.core.lib.joints;

import org.jbox2d.dynamics.joints.JointType;

public abstract class CalleraJointDef
{
	public JointType type;
	public int ID;
	public String name;
	public int actor1;
	public int actor2;
	public boolean collideConnected;
}
