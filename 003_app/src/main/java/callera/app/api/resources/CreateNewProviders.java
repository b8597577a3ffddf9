package callera.app.api.resources;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;

import callera.app.center.create.CreateNewResourcePage;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;

/**
 * How each resource type is created, registered by the code that knows the type.
 */
public final class CreateNewProviders
{
	private CreateNewProviders() {}

	public interface CreateNewProvider
	{
		/**
		 * @param okButton the dialog's OK button, which the page enables while its input is valid
		 */
		CreateNewResourcePage createPage(IProject project, AbstractButton okButton);
	}

	public static final Map<ResourceType, CreateNewProvider> createNewProviders = new HashMap<>();
}
