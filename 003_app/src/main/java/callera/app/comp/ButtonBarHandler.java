package callera.app.comp;

import java.awt.event.MouseListener;

/**
 * What the button bar under a frame list does, and the mouse on the list it handles.
 */
public interface ButtonBarHandler extends MouseListener
{
	/**
	 * Enables the bar's buttons for the list's selection.
	 */
	void refreshButtonStates();

	/**
	 * Asks for frames to import from a sheet.
	 */
	void importStrip();

	void copyImage();

	/**
	 * Adds the clipboard's image as a frame.
	 */
	void pasteImage();

	void removeFrames();
}
