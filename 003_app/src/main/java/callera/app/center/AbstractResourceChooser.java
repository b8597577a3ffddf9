package callera.app.center;

import callera.core.lib.resource.Resource;

/**
 * Lets the user choose one resource from a page mounted as its chooser.
 */
public class AbstractResourceChooser<T extends Resource>
{
	private T chosen;

	/**
	 * The page's pick: the resource becomes the choice.
	 */
	@SuppressWarnings("unchecked")
	public void itemChosen(Resource resource)
	{
		chosen = (T) resource;
	}

	/**
	 * @return the chosen resource, or null while none was chosen
	 */
	public T getChosenResource()
	{
		return chosen;
	}
}
