package callera.app.api.resources;

import java.util.HashMap;
import java.util.Map;

import callera.app.doc.AbstractEditor;
import callera.app.doc.CalleraDoc;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.EditableResource;

/**
 * Which editor edits each resource type, registered by the code that knows the type.
 */
public final class ResourceEditorProviders
{
	private ResourceEditorProviders() {}

	public interface ResourceEditorProvider
	{
		/**
		 * Makes the editor, and its component, for the resource shown in the document.
		 */
		AbstractEditor createEditor(CalleraDoc doc, EditableResource resource);
	}

	public static final Map<ResourceType, ResourceEditorProvider> resourceEditorProviders = new HashMap<>();

	/**
	 * Makes the editor the resource's type registered.
	 *
	 * @throws IllegalArgumentException when no editor is registered for the type
	 */
	public static AbstractEditor createEditor(CalleraDoc doc, EditableResource resource)
	{
		ResourceEditorProvider provider = resourceEditorProviders.get(resource.getResourceType());
		if(provider == null)
		{
			throw new IllegalArgumentException("No editor for resources of type " + resource.getResourceType());
		}
		return provider.createEditor(doc, resource);
	}
}
