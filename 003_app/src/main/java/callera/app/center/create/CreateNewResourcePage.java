package callera.app.center.create;

import javax.swing.JComponent;

import callera.core.lib.resource.Resource;

/**
 * The content of the dialog that creates a resource of one type.
 */
public interface CreateNewResourcePage
{
	JComponent createContentPanel();

	/**
	 * Creates the resource from what the user entered and adds it to the project.
	 *
	 * @return the new resource, or null when the input does not allow one
	 */
	Resource create();
}
