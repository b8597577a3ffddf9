package callera.app.comp.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import callera.app.actions.SAction;
import callera.app.comp.UI;

/**
 * Builds menu items from actions, and menu items that stand for toolbar buttons.
 */
public final class MenuHelper
{
	private MenuHelper() {}

	public static JMenu createTopMenu(String text)
	{
		return new JMenu(text);
	}

	/**
	 * An SAction's item takes the shortcut of its language entry (see UI.createMenuItem).
	 */
	public static JMenuItem createMenuItem(Action action)
	{
		return action instanceof SAction a ? UI.createMenuItem(a) : new JMenuItem(action);
	}

	public static JCheckBoxMenuItem createCheckboxMenuItem(SAction action, boolean selected)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(action);
		item.setSelected(selected);
		return item;
	}

	/**
	 * An item that clicks the button. For a toggle button it is a check item that follows the
	 * button's state.
	 */
	public static JMenuItem createBoundMenuItem(AbstractButton button)
	{
		return bind(button instanceof JToggleButton ? new JCheckBoxMenuItem() : new JMenuItem(), button);
	}

	/**
	 * A radio item that selects the toggle button and follows its state; put it in a ButtonGroup of
	 * the menu's own.
	 */
	public static JRadioButtonMenuItem createBoundRadioMenuItem(JToggleButton button)
	{
		return bind(new JRadioButtonMenuItem(), button);
	}

	@SuppressWarnings("serial")
	private static <T extends JMenuItem> T bind(T item, AbstractButton button)
	{
		Action buttonAction = button.getAction();
		String text = buttonAction != null ? (String) buttonAction.getValue(Action.NAME) : button.getText();
		if (text == null || text.isEmpty())
		{
			text = button.getToolTipText();
		}

		item.setAction(new AbstractAction(text, button.getIcon())
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				button.doClick(0);
				item.setSelected(button.isSelected());
			}
		});
		item.setSelected(button.isSelected());
		item.setEnabled(button.isEnabled());
		button.addItemListener(e -> item.setSelected(button.isSelected()));
		button.addPropertyChangeListener("enabled", e -> item.setEnabled(button.isEnabled()));
		return item;
	}
}
