package callera.sw.app.editors.behavior.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import callera.core.loc.LanguagePack;

/**
 * Picks one object of a kind the project holds (not a resource) from a popup under the pressed
 * button, and shows its name in the label. Listeners hear the pick as the property "selected".
 */
@SuppressWarnings("serial")
public abstract class GenericObjectAction extends AbstractAction
{
	private static final LanguagePack lang = LanguagePack.get();

	public static final String SELECTED = "selected";

	private final JLabel label;
	private Object selected;

	/**
	 * @param key the language key of the action's text
	 * @param label shows the name of the picked object
	 */
	protected GenericObjectAction(String key, JLabel label)
	{
		super(lang.get(key));
		this.label = label;
	}

	/**
	 * The objects to pick from, in the order shown.
	 */
	protected abstract Collection<?> getObjects();

	protected abstract String getName(Object o);

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JPopupMenu popup = new JPopupMenu();
		for(Object o : getObjects())
		{
			JMenuItem item = new JMenuItem(getName(o));
			item.addActionListener(ev -> setSelected(o));
			popup.add(item);
		}

		if(e.getSource() instanceof Component c)
		{
			popup.show(c, 0, c.getHeight());
		}
	}

	public Object getSelected()
	{
		return selected;
	}

	/**
	 * Shows the object's name (nothing for null) and tells the listeners.
	 */
	public void setSelected(Object o)
	{
		Object old = selected;
		selected = o;
		label.setText(o == null ? "" : getName(o));
		firePropertyChange(SELECTED, old, o);
	}
}
