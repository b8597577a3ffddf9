package callera.app.comp.propsheet;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import callera.app.api.datatypes.EditorSheet;
import callera.app.comp.dg.DialogPanel;

/**
 * Lays a property sheet out on a DialogPanel: a block of rows under each header.
 */
public class DialogPanelWrapper implements EditorSheet
{
	private final DialogPanel panel;
	private boolean blockOpen;

	public DialogPanelWrapper(DialogPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public JComponent getSheetComponent()
	{
		return panel;
	}

	void addHeader(String title)
	{
		finishBlock();
		panel.addHeader(title);
		blockOpen = true;
	}

	/**
	 * One row: the label, then the field's components side by side, with the hint under it.
	 */
	void addRow(String label, Component[] components, String hint)
	{
		Component field;
		if (components.length == 1)
		{
			field = components[0];
		}
		else
		{
			JPanel row = new JPanel();
			row.setOpaque(false);
			row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
			for (int i = 0; i < components.length; i++)
			{
				if (i > 0)
				{
					row.add(Box.createHorizontalStrut(5));
				}
				row.add(components[i]);
			}
			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.setOpaque(false);
			wrapper.add(row, BorderLayout.CENTER);
			field = wrapper;
		}
		panel.addGenericRow(label, field);
		if (hint != null && !hint.isEmpty())
		{
			panel.addDescriptionNoSpace(hint);
		}
		blockOpen = true;
	}

	void finishBlock()
	{
		if (blockOpen)
		{
			panel.finishBlock();
			blockOpen = false;
		}
	}
}
