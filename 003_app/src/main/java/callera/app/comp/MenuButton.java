package callera.app.comp;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A button showing one item of a menu it opens.
 */
public interface MenuButton
{
	JComponent getComponent();

	void setSelectedItem(Object selectedItem);

	Object getSelectedItem();

	/**
	 * The menu the button opens; callers fill it.
	 */
	JPopupMenu getMenu();
}
