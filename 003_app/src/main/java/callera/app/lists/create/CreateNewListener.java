package callera.app.lists.create;

/**
 * Told when the user asks for a new item through a CreateNewPanel.
 */
public interface CreateNewListener
{
	/**
	 * @param metadata what kind of item, where the listener makes several; empty otherwise
	 */
	void addAddon(String metadata);
}
