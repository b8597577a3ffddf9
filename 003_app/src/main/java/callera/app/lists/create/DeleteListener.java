package callera.app.lists.create;

/**
 * Told when the user asks to delete an item of a list of created items.
 */
public interface DeleteListener
{
	void delete(Object item);
}
