/*
 * Works like the hinge editor, but for a prismatic joint definition. Limit, motor and slide-axis
 * values are copied into controls when constructed and grouped into three panels beside the
 * inherited general one. The getters read each value back, converting the spinner's double to a
 * float.
 */
package callera.sw.app.editors.scene.joints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jbox2d.dynamics.joints.PrismaticJointDef;

/**
 * Inspector panels of a sliding joint: general fields, translation limits, motor and the direction
 * it slides in.
 */
public class SlidingJointEditor extends JointEditor
{
	private final JCheckBox enableLimit, enableMotor;
	private final JSpinner lower, upper, force, speed, xDir, yDir;

	public SlidingJointEditor(PrismaticJointDef joint)
	{
		super(joint);
		enableLimit = box(joint.enableLimit);
		lower = number(joint.lowerTranslation);
		upper = number(joint.upperTranslation);
		enableMotor = box(joint.enableMotor);
		force = number(joint.maxMotorForce);
		speed = number(joint.motorSpeed);
		// The axis is edited as its two raw components and nothing here normalises it, so the
		// getters return exactly what was typed: (3, 4) comes back as (3, 4), not (0.6, 0.8).
		xDir = number(joint.localAxis1.x);
		yDir = number(joint.localAxis1.y);
	}

	public JPanel createLimitsPanel()
	{
		return panel(lang.get("joint.limit.enable"), enableLimit, lang.get("joint.limit.lower"), lower, lang.get("joint.limit.upper"), upper);
	}

	public JPanel createMotorPanel()
	{
		return panel(lang.get("joint.motor.enable"), enableMotor, lang.get("joint.motor.force"), force, lang.get("joint.motor.speed"), speed);
	}

	public JPanel createDirectionPanel()
	{
		return panel("X", xDir, "Y", yDir);
	}

	public boolean getEnableLimit()
	{
		return enableLimit.isSelected();
	}

	public float getLower()
	{
		return value(lower);
	}

	public float getUpper()
	{
		return value(upper);
	}

	public boolean getEnableMotor()
	{
		return enableMotor.isSelected();
	}

	public float getMotorForce()
	{
		return value(force);
	}

	public float getMotorSpeed()
	{
		return value(speed);
	}

	public float getXDir()
	{
		return value(xDir);
	}

	public float getYDir()
	{
		return value(yDir);
	}
}
