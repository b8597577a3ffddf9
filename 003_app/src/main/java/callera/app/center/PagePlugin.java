package callera.app.center;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Adds actions and buttons to one resource page; made for the page by a PagePluginProvider.
 */
public interface PagePlugin
{
	/**
	 * Makes the plugin's actions, before the page builds its list.
	 */
	void initActions();

	/**
	 * The page's list exists now.
	 */
	void listInitialized();

	/**
	 * Adds items to the list's popup menu, rebuilt for every showing.
	 */
	void addPopupMenuActions(JPopupMenu popup);

	void addTitlePanelButtons(JPanel titlePanel);

	void addPreviewPanelButtons(PreviewPanel previewPanel);
}
