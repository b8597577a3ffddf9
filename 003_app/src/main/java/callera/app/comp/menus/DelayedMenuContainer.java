package callera.app.comp.menus;

/**
 * A popup or menu that entries can be added to (the Component add methods) with these extras.
 */
public interface DelayedMenuContainer
{
	void addSeparator();

	/**
	 * Adds an empty row of the given height.
	 */
	void addSpacing(int height);
}
