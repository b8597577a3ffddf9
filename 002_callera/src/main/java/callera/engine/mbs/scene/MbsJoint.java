package callera.engine.mbs.scene;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;
import static mbs.core.MbsKind.STRING;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * A joint between two actors of the scene. The type names the joint class; only the fields
 * of that class are set (stick: damping, frequency; hinge: limit, motor, lower, upper, torque,
 * speed; sliding: those with force in place of torque, and the axis).
 */
public final class MbsJoint extends MbsObject
{
	public static final MbsType TYPE = new MbsType("scene.Joint", MbsJoint::new,
		field("type", STRING),
		field("id", INT),
		field("name", STRING),
		field("actor1", INT),
		field("actor2", INT),
		field("collide", BOOLEAN),
		field("damping", FLOAT),
		field("frequency", FLOAT),
		field("limit", BOOLEAN),
		field("motor", BOOLEAN),
		field("lower", FLOAT),
		field("upper", FLOAT),
		field("torque", FLOAT),
		field("force", FLOAT),
		field("speed", FLOAT),
		field("axisX", FLOAT),
		field("axisY", FLOAT));

	public MbsJoint(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setType(String value)
	{
		set(0, value);
	}

	public void setId(int value)
	{
		set(1, value);
	}

	public void setName(String value)
	{
		set(2, value);
	}

	public void setActor1(int value)
	{
		set(3, value);
	}

	public void setActor2(int value)
	{
		set(4, value);
	}

	public void setCollide(boolean value)
	{
		set(5, value);
	}

	public void setDamping(float value)
	{
		set(6, value);
	}

	public void setFrequency(float value)
	{
		set(7, value);
	}

	public void setLimit(boolean value)
	{
		set(8, value);
	}

	public void setMotor(boolean value)
	{
		set(9, value);
	}

	public void setLower(float value)
	{
		set(10, value);
	}

	public void setUpper(float value)
	{
		set(11, value);
	}

	public void setTorque(float value)
	{
		set(12, value);
	}

	public void setForce(float value)
	{
		set(13, value);
	}

	public void setSpeed(float value)
	{
		set(14, value);
	}

	public void setAxisX(float value)
	{
		set(15, value);
	}

	public void setAxisY(float value)
	{
		set(16, value);
	}
}
