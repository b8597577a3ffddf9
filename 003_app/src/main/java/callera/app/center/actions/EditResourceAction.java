package callera.app.center.actions;

import callera.app.doc.IWorkspace;
import callera.core.SWC;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;

public final class EditResourceAction
{
	private EditResourceAction() {}

	/**
	 * Opens the resource in the workspace; a resource with no editor is left alone.
	 */
	public static void editResource(Resource r)
	{
		if (r instanceof EditableResource editable)
		{
			SWC.get(IWorkspace.class).openResource(editable, false);
		}
	}
}
