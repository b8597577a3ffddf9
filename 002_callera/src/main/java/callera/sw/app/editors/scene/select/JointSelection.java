package callera.sw.app.editors.scene.select;

import java.awt.Point;
import java.awt.Rectangle;

import callera.sw.app.editors.scene.EditorSceneModel;
import callera.sw.core.lib.joints.CalleraJointDef;

/**
 * A joint between two actors, shown as a line from the first actor's centre to the second's with
 * a handle halfway; the handle is its bounds.
 */
public class JointSelection extends Selection
{
	public static final int HANDLE_SIZE = 16;

	/** Replaced, not changed, when an undo puts back an earlier state. */
	public CalleraJointDef joint;
	private final EditorSceneModel model;

	public JointSelection(CalleraJointDef joint, EditorSceneModel model)
	{
		this.joint = joint;
		this.model = model;
		calculateBounds();
	}

	public CalleraJointDef getJoint()
	{
		return joint;
	}

	public Point getStart()
	{
		return center(joint.actor1);
	}

	public Point getEnd()
	{
		return center(joint.actor2);
	}

	private Point center(int actorID)
	{
		ActorSelection a = model.getActorSelection(actorID);
		if(a == null)
		{
			return new Point();
		}
		Rectangle r = a.getBounds();
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	@Override
	public void calculateBounds()
	{
		Point a = getStart();
		Point b = getEnd();
		bounds.setBounds((a.x + b.x - HANDLE_SIZE) / 2, (a.y + b.y - HANDLE_SIZE) / 2, HANDLE_SIZE, HANDLE_SIZE);
	}

	/**
	 * A joint has no place of its own: it lies between its actors and moves with them.
	 */
	@Override
	public void setLocation(EditorSceneModel model, int x, int y)
	{
		calculateBounds();
	}
}
