// Not outside code: the project's own joint definition, the scene's data of a joint (its kind, ID,
// name and the two actors it joins). It lies in stubs/ because the jbox2d joint definitions here
// extend it, as the scene code needs (SceneWriter tests a CalleraJointDef for DistanceJointDef,
// RevoluteJointDef and PrismaticJointDef).
package callera.sw.core.lib.joints;

public abstract class CalleraJointDef
{
	/**
	 * The kinds of joint a scene has; the name is the joint's tag in the scene file.
	 */
	public enum JointType
	{
		STICK_JOINT, HINGE_JOINT, SLIDING_JOINT
	}

	public final JointType type;
	public int ID;
	public String name;
	/** The scene IDs of the two actors joined. */
	public int actor1;
	public int actor2;
	public boolean collideConnected;

	protected CalleraJointDef(JointType type)
	{
		this.type = type;
	}
}
