package callera.app.comp.datatypes;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import callera.app.api.datatypes.DataEditor;

/**
 * Stands where no working editor exists for a value, showing a message instead.
 */
public abstract class InvalidEditor<T> extends DataEditor<T>
{
	protected String msg;

	public InvalidEditor(String msg)
	{
		this.msg = msg;
	}

	@Override
	public JComponent[] getComponents()
	{
		JLabel label = new JLabel(msg);
		label.setForeground(Color.RED);
		return new JComponent[] { label };
	}
}
