package callera.sw.app.editors.scene.joints;

import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.jbox2d.dynamics.joints.DistanceJointDef;

/**
 * Inspector panels of a stick joint: its general fields and the spring (frequency, damping).
 */
public class StickJointEditor extends JointEditor
{
	private final JSpinner frequency, damping;

	public StickJointEditor(DistanceJointDef joint)
	{
		super(joint);
		frequency = number(joint.frequencyHz);
		damping = number(joint.dampingRatio);
	}

	public JPanel createAdvancedPanel()
	{
		return panel(lang.get("joint.frequency"), frequency, lang.get("joint.damping"), damping);
	}

	public float getFrequencyHz()
	{
		return value(frequency);
	}

	public float getDampingRatio()
	{
		return value(damping);
	}
}
