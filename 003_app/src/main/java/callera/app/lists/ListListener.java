package callera.app.lists;

/**
 * Told when the user picks an item of a list (double click or Enter).
 */
public interface ListListener
{
	void pickedItem(Object value);
}
