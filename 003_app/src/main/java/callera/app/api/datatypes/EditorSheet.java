package callera.app.api.datatypes;

import javax.swing.JComponent;

/**
 * The sheet a data editor is placed on.
 */
public interface EditorSheet
{
	/**
	 * The component showing the sheet; editors open their dialogs over its window.
	 */
	JComponent getSheetComponent();

	/**
	 * A sheet that is the given component.
	 */
	static EditorSheet wrap(JComponent sheet)
	{
		return () -> sheet;
	}
}
