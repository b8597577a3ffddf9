package callera.app.doc;

import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;

/**
 * Edits one resource in one document: owns the component the document's tab shows, and hears of
 * changes to the project's other resources while open.
 */
public abstract class AbstractEditor
{
	private final CalleraDoc doc;
	private final EditableResource model;

	protected AbstractEditor(CalleraDoc doc, EditableResource model)
	{
		this.doc = doc;
		this.model = model;
	}

	public CalleraDoc getDocument()
	{
		return doc;
	}

	public EditableResource getModel()
	{
		return model;
	}

	public abstract AbstractEditorComponent getEditorComponent();

	/**
	 * The project's actor groups changed. Editors showing groups override this.
	 */
	public void onModifyGroup()
	{
	}

	/**
	 * A resource was added to the project. Editors listing resources override this.
	 */
	public void onCreateResource(Resource r)
	{
	}

	/**
	 * A resource of the project changed. Editors showing it override this.
	 */
	public void onModifyResource(Resource r)
	{
	}

	/**
	 * A resource was removed from the project. Editors referring to resources override this.
	 */
	public void onDeleteResource(Resource r)
	{
	}
}
