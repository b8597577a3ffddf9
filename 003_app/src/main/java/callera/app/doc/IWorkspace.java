package callera.app.doc;

import java.net.URL;

import callera.core.lib.resource.EditableResource;

/**
 * The area where resources are edited, as a service (SWC).
 */
public interface IWorkspace
{
	/**
	 * Opens the resource in its editor, or brings its open editor forward.
	 *
	 * @param isNew whether the resource was just created
	 */
	void openResource(EditableResource resource, boolean isNew);

	/**
	 * Follows a link such as resource:/snippets/12 to what it names.
	 */
	void openLink(URL url);
}
