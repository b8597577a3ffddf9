package callera.sw.app.editors.scene;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.JTextComponent;

/**
 * The scene editor's menu items have shortcuts without modifiers (1 to 8, C, G, P, I, L, N).
 * While a scene editor is enabled here, those shortcuts are switched off as long as the keyboard
 * focus is in a text field, so typing reaches the field, and on again when it leaves.
 */
public class MenuAcceleratorBypass implements PropertyChangeListener
{
	private static final String FOCUS = "permanentFocusOwner";

	private SceneTab tab;

	public void enable(SceneTab tab)
	{
		disable();
		this.tab = tab;
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.addPropertyChangeListener(FOCUS, this);
		focusMoved(manager.getPermanentFocusOwner());
	}

	public void disable()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(FOCUS, this);
		tab = null;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		focusMoved(e.getNewValue());
	}

	private void focusMoved(Object owner)
	{
		if(tab == null)
		{
			return;
		}
		if(owner instanceof JTextComponent)
		{
			tab.disableAccelerators();
		}
		else
		{
			tab.enableAccelerators();
		}
	}
}
