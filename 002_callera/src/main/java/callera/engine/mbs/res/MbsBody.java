/*
 * Holds the physics settings of an actor type as a "res.Body" object: an int body type, rotation
 * and gravity flags, and six float coefficients. MbsActorType takes it through setBody, which
 * stores it at that type's index 9.
 */
package callera.engine.mbs.res;

import static mbs.core.MbsField.field;
import static mbs.core.MbsKind.BOOLEAN;
import static mbs.core.MbsKind.FLOAT;
import static mbs.core.MbsKind.INT;

import mbs.core.MbsType;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * The physical body of an actor type.
 */
public final class MbsBody extends MbsObject
{
	public static final MbsType TYPE = new MbsType("res.Body", MbsBody::new,
		field("bodyType", INT),
		field("fixedRotation", BOOLEAN),
		field("ignoreGravity", BOOLEAN),
		field("mass", FLOAT),
		field("inertia", FLOAT),
		field("friction", FLOAT),
		field("restitution", FLOAT),
		field("linearDamping", FLOAT),
		field("angularDamping", FLOAT));

	public MbsBody(MbsWriter mbs)
	{
		super(mbs, TYPE);
	}

	public void setBodyType(int value)
	{
		set(0, value);
	}

	public void setFixedRotation(boolean value)
	{
		set(1, value);
	}

	public void setIgnoreGravity(boolean value)
	{
		set(2, value);
	}

	/**
	 * Mass through angularDamping sit at indexes 3 to 8, all FLOAT. Inserting a field before them
	 * would shift every one of these indexes.
	 */
	public void setMass(float value)
	{
		set(3, value);
	}

	public void setInertia(float value)
	{
		set(4, value);
	}

	public void setFriction(float value)
	{
		set(5, value);
	}

	public void setRestitution(float value)
	{
		set(6, value);
	}

	public void setLinearDamping(float value)
	{
		set(7, value);
	}

	public void setAngularDamping(float value)
	{
		set(8, value);
	}
}
