package callera.app.comp;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import callera.app.comp.dg.CalleraDialog;
import callera.app.lnf.Theme;

/**
 * Builds the row of buttons at the foot of a dialog.
 */
public final class ButtonBarFactory
{
	private ButtonBarFactory() {}

	/**
	 * @param dialog when given, the first JButton of buttons becomes the dialog's default button (Enter)
	 * @param alignment 0 puts the buttons at the right, 1 centres them
	 */
	public static JPanel createButtonBar(CalleraDialog dialog, AbstractButton[] buttons, int alignment)
	{
		return createButtonBar(dialog, new AbstractButton[0], buttons, alignment);
	}

	/**
	 * As {@link #createButtonBar(CalleraDialog, AbstractButton[], int)}, with the left buttons at
	 * the bar's left end.
	 */
	public static JPanel createButtonBar(CalleraDialog dialog, AbstractButton[] left, AbstractButton[] buttons, int alignment)
	{
		JPanel bar = UI.createButtonPanel(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 0, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(8, 10, 8, 10)));

		for (AbstractButton b : left)
		{
			bar.add(b);
			bar.add(Box.createHorizontalStrut(8));
		}
		bar.add(Box.createHorizontalGlue());
		for (int i = 0; i < buttons.length; i++)
		{
			if (i > 0)
			{
				bar.add(Box.createHorizontalStrut(8));
			}
			bar.add(buttons[i]);
		}
		if (alignment == 1)
		{
			bar.add(Box.createHorizontalGlue());
		}

		if (dialog != null)
		{
			for (AbstractButton b : buttons)
			{
				if (b instanceof JButton jb)
				{
					dialog.getRootPane().setDefaultButton(jb);
					break;
				}
			}
		}

		return bar;
	}
}
