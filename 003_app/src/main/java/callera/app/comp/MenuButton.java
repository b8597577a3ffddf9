package callera.app.comp;

import javax.swing.JComponent;

/**
 * A button showing one item of a menu it opens.
 */
public interface MenuButton
{
	JComponent getComponent();

	void setSelectedItem(Object selectedItem);

	Object getSelectedItem();
}
