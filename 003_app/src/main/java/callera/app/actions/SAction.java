package callera.app.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

import callera.app.io.IconLoader;
import callera.app.loc.Mnemonic;
import callera.core.loc.LanguagePack;

/**
 * An action named by a language key. The key is its action command; its text comes from the
 * language pack (a shortcut in the entry goes to {@link Mnemonic}). Performing it passes the event
 * on to its listeners with the action as its source, whichever button or key fired it.
 */
@SuppressWarnings("serial")
public class SAction extends AbstractAction
{
	private final String key;
	private final List<ActionListener> listeners = new CopyOnWriteArrayList<>();

	public SAction(String key)
	{
		this(key, Mnemonic.parse(LanguagePack.get().get(key)));
	}

	private SAction(String key, String text)
	{
		super(text);
		this.key = key;
		putValue(Action.ACTION_COMMAND_KEY, key);
		putValue(Action.SHORT_DESCRIPTION, text);
	}

	public String getKey()
	{
		return key;
	}

	public SAction withIcon(String iconPath)
	{
		putValue(Action.SMALL_ICON, IconLoader.loadIcon(iconPath));
		return this;
	}

	public SAction withListener(ActionListener listener)
	{
		addListener(listener);
		return this;
	}

	public void addListener(ActionListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ActionListener listener)
	{
		listeners.remove(listener);
	}

	public Icon getIcon()
	{
		return (Icon) getValue(Action.SMALL_ICON);
	}

	/**
	 * Makes the listener the only one.
	 */
	public void setListener(ActionListener listener)
	{
		listeners.clear();
		listeners.add(listener);
	}

	/**
	 * A new action with this one's key, values and enabled state, but none of its listeners.
	 */
	public SAction getCopy()
	{
		SAction copy = new SAction(key, (String) getValue(Action.NAME));
		for (Object k : getKeys())
		{
			copy.putValue((String) k, getValue((String) k));
		}
		copy.setEnabled(isEnabled());
		return copy;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		ActionEvent event = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
		for (ActionListener listener : listeners)
		{
			listener.actionPerformed(event);
		}
	}
}
