package callera.sw.app.editors.snippet.designer;

import javax.swing.JComponent;
import javax.swing.JPanel;

import callera.app.comp.menus.DelayedMenu;
import callera.core.lib.code.design.Definition;

/**
 * Makes the entry of a block in a block picker menu, which does the picker's work when clicked.
 */
public interface MenuPanelFactory
{
	/**
	 * @param popupMenu the picker's whole menu, closed once a block is picked
	 * @param parentMenu the menu the entry goes into
	 */
	JPanel createMenuPanel(JComponent popupMenu, DelayedMenu parentMenu, Definition d);
}
