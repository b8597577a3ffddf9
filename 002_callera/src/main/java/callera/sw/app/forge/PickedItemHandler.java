package callera.sw.app.forge;

/**
 * Takes the picks of an OnlinePage's list in place of the page (see OnlinePage.setPickedItemHandler).
 */
public interface PickedItemHandler
{
	void pickedItem(Object value);
}
