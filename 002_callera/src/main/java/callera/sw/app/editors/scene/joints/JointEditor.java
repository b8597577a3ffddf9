package callera.sw.app.editors.scene.joints;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import callera.app.comp.dg.DialogPanel;
import callera.app.lnf.Theme;
import callera.core.loc.LanguagePack;
import callera.sw.core.lib.joints.CalleraJointDef;

/**
 * The fields every joint has in the inspector (name, whether the joined actors collide) and the
 * pieces the joint editors build their panels from. The inspector reads the fields back when it
 * saves.
 */
abstract class JointEditor
{
	protected static final LanguagePack lang = LanguagePack.get();

	private final JTextField name = new JTextField();
	private final JCheckBox collide = new JCheckBox();

	protected JointEditor(CalleraJointDef joint)
	{
		name.setText(joint.name);
		collide.setSelected(joint.collideConnected);
	}

	public JPanel createGeneralPanel()
	{
		return panel(lang.get("globals.name"), name, lang.get("joint.collide"), collide);
	}

	public String getJointName()
	{
		return name.getText();
	}

	public boolean getCollideConnected()
	{
		return collide.isSelected();
	}

	protected static JSpinner number(float value)
	{
		return new JSpinner(new SpinnerNumberModel((double) value, -1e9, 1e9, 1.0));
	}

	protected static float value(JSpinner spinner)
	{
		return ((Number) spinner.getValue()).floatValue();
	}

	protected static JCheckBox box(boolean value)
	{
		JCheckBox box = new JCheckBox();
		box.setOpaque(false);
		box.setSelected(value);
		return box;
	}

	/**
	 * A panel of labelled rows, from label and component pairs.
	 */
	protected static JPanel panel(Object... rows)
	{
		DialogPanel panel = new DialogPanel(Theme.DARK_BG_COLOR);
		for(int i = 0; i < rows.length; i += 2)
		{
			panel.addGenericRow((String) rows[i], (Component) rows[i + 1]);
		}
		panel.finishBlock();
		return panel;
	}
}
