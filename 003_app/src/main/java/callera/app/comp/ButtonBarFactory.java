package callera.app.comp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import callera.app.actions.SAction;
import callera.app.comp.dg.CalleraDialog;
import callera.app.lnf.Theme;

/**
 * Builds the row of buttons at the foot of a dialog.
 */
public final class ButtonBarFactory
{
	private ButtonBarFactory() {}

	/**
	 * A button of a dialog's bar that runs the action when pressed.
	 */
	public static JButton createButton(String text, Runnable action)
	{
		JButton button = new GroupButton(0);
		button.setAction(new AbstractAction(text)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				action.run();
			}
		});
		return button;
	}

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
		return createBar(dialog, left, buttons, alignment, FlatPaintPanel.BUTTON_BAR, true);
	}

	private static JPanel createBar(CalleraDialog dialog, AbstractButton[] left, AbstractButton[] buttons, int alignment,
		FlatPaintPanel.FlatPaintPanelStyle style, boolean topBorder)
	{
		JPanel bar = UI.createGradientPanel(true, style, BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(topBorder ? 1 : 0, 0, 0, 0, Theme.BORDER_COLOR),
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

	/**
	 * As {@link #createButtonBar(CalleraDialog, AbstractButton[], int)}, in the command bar's gradient.
	 */
	public static JPanel createCurvedButtonBar(CalleraDialog dialog, AbstractButton[] buttons, int alignment)
	{
		return createBar(dialog, new AbstractButton[0], buttons, alignment, FlatPaintPanel.COMMAND_BAR, true);
	}

	/**
	 * As {@link #createCurvedButtonBar(CalleraDialog, AbstractButton[], int)} for a window that is
	 * no CalleraDialog, with the left buttons at the bar's left end.
	 *
	 * @param topBorder whether a line separates the bar from the content above
	 */
	public static JPanel createCurvedButtonBar(AbstractButton[] left, AbstractButton[] buttons, int alignment, boolean topBorder)
	{
		return createBar(null, left, buttons, alignment, FlatPaintPanel.COMMAND_BAR, topBorder);
	}

	/**
	 * A thin bar of small icon buttons, one per action, as under a list. A button sends its
	 * action's key as command to the listener and follows the action's enabled state.
	 *
	 * @param topBorder whether a line separates the bar from the content above
	 */
	public static JPanel createThinHorizontalBar(SAction[] actions, ActionListener listener, boolean topBorder)
	{
		JPanel bar = UI.createButtonPanel(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(topBorder ? 1 : 0, 0, 0, 0, Theme.BORDER_COLOR),
			BorderFactory.createEmptyBorder(2, 4, 2, 4)));

		for (SAction action : actions)
		{
			JComponent button = UI.createSmallButton(action, (Icon) action.getValue(Action.SMALL_ICON), listener);
			button.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
			button.setEnabled(action.isEnabled());
			action.addPropertyChangeListener(e ->
			{
				if ("enabled".equals(e.getPropertyName()))
				{
					button.setEnabled(action.isEnabled());
				}
			});
			bar.add(button);
		}
		bar.add(Box.createHorizontalGlue());

		return bar;
	}
}
