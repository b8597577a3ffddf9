package callera.app.doc;

import java.net.URL;
import java.util.Set;

import callera.core.api.tasks.TaskHandle;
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
	 * @return the opening, to chain what needs the open editor
	 */
	TaskHandle openResource(EditableResource resource, boolean isNew);

	/**
	 * Makes the document and editor of a loaded resource and shows them; the last step of opening.
	 */
	void finishOpenResource(EditableResource resource, boolean isNew);

	/**
	 * @return the open document that edits the resource, or null
	 */
	CalleraDoc getDocumentForResource(EditableResource r);

	/**
	 * The resources of every open document; saving writes them whether changed or not.
	 */
	Set<EditableResource> getAllOpenedResources();

	/**
	 * Closes the current document and opens it again, keeping its edits and view state.
	 */
	void reloadCurrentDocument();

	/**
	 * Shows the editor's document title as it now is (name, and a star while dirty).
	 */
	void refreshTab(AbstractEditorComponent editor);

	/**
	 * Follows a link such as resource:/snippets/12 to what it names.
	 */
	void openLink(URL url);
}
