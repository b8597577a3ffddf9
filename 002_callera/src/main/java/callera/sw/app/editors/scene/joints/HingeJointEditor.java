/*
 * Copies a revolute joint definition's limit and motor settings into check boxes and spinners when
 * constructed. It lays them out as two panels beside the inherited general panel, and the getters
 * read the edited values back. The constructor only reads the definition and never writes to it.
 */
package callera.sw.app.editors.scene.joints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jbox2d.dynamics.joints.RevoluteJointDef;

/**
 * Inspector panels of a hinge joint: general fields, angle limits and motor.
 */
public class HingeJointEditor extends JointEditor
{
	private final JCheckBox enableLimit, enableMotor;
	private final JSpinner lower, upper, torque, speed;

	public HingeJointEditor(RevoluteJointDef joint)
	{
		super(joint);
		enableLimit = box(joint.enableLimit);
		// Angles appear as the definition's raw float values, unconverted; each spinner accepts
		// -1e9 to 1e9 in steps of 1.
		lower = number(joint.lowerAngle);
		upper = number(joint.upperAngle);
		enableMotor = box(joint.enableMotor);
		torque = number(joint.maxMotorTorque);
		speed = number(joint.motorSpeed);
	}

	public JPanel createLimitsPanel()
	{
		return panel(lang.get("joint.limit.enable"), enableLimit, lang.get("joint.limit.lowerangle"), lower, lang.get("joint.limit.upperangle"), upper);
	}

	public JPanel createMotorPanel()
	{
		return panel(lang.get("joint.motor.enable"), enableMotor, lang.get("joint.motor.torque"), torque, lang.get("joint.motor.speed"), speed);
	}

	public boolean getEnableLimit()
	{
		return enableLimit.isSelected();
	}

	public float getLowerAngle()
	{
		return value(lower);
	}

	public float getUpperAngle()
	{
		return value(upper);
	}

	public boolean getEnableMotor()
	{
		return enableMotor.isSelected();
	}

	public float getMotorTorque()
	{
		return value(torque);
	}

	public float getMotorSpeed()
	{
		return value(speed);
	}
}
