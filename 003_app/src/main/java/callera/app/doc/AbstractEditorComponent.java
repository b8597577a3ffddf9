package callera.app.doc;

import javax.swing.JMenu;

/**
 * The component a document tab shows: the editor's view of its resource.
 */
public interface AbstractEditorComponent
{
	/**
	 * Called once the editor exists, before the tab is shown.
	 */
	void init(AbstractEditor editor);

	CalleraDoc getDocument();

	AbstractEditor getEditor();

	/**
	 * Writes what the view holds but has not yet written into the resource.
	 */
	void flushResourceData();

	/**
	 * Fills the app's Edit menu while the tab is active.
	 */
	void mountMenu(JMenu editMenu);

	/**
	 * Adds to the app's View menu while the tab is active.
	 */
	void mountViewMenu(JMenu viewMenu);

	/**
	 * Stops listening to the resource; the tab is closing.
	 */
	void detachFromModel();

	/**
	 * Lets go of what the tab holds; it is closed.
	 */
	void close();

	/**
	 * The view state (scroll, page, selection) as text, for importState after a reload.
	 */
	String exportState();

	void importState(String state);
}
