package callera.app.doc;

import callera.core.SWC;
import callera.core.lib.resource.EditableResource;

/**
 * An open document: a resource, the editor that edits it, and whether it has changes not yet kept.
 */
public final class CalleraDoc
{
	private final EditableResource resource;
	private AbstractEditor editor;
	private boolean dirty;
	private boolean isNew;
	private boolean open;

	private CalleraDoc(EditableResource resource)
	{
		this.resource = resource;
	}

	/**
	 * A document of the resource with no editor yet (setEditor gives it one).
	 */
	public static CalleraDoc createNormalDocument(EditableResource resource)
	{
		return new CalleraDoc(resource);
	}

	public EditableResource getResource()
	{
		return resource;
	}

	/**
	 * The resource's name as it is now; tabs show it.
	 */
	public String getName()
	{
		return resource.getName();
	}

	public void setEditor(AbstractEditor editor)
	{
		this.editor = editor;
	}

	public AbstractEditor getResourceEditor()
	{
		return editor;
	}

	public void clearEditor()
	{
		editor = null;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * The resource has changes; its tab shows a star until they are kept or dropped.
	 */
	public void markAsDirty()
	{
		dirty = true;
		refreshTab();
	}

	/**
	 * The document closes without asking about its changes.
	 */
	public void markAsCleanForClose()
	{
		dirty = false;
	}

	/**
	 * The changes were kept: the document is clean, and its resource no longer counts as new.
	 */
	public void writtenToDisk()
	{
		dirty = false;
		isNew = false;
		refreshTab();
	}

	/**
	 * The resource was created for this document: dropping its changes removes it again.
	 */
	public void justCreated()
	{
		isNew = true;
		markAsDirty();
	}

	public boolean isNew()
	{
		return isNew;
	}

	public void opened()
	{
		open = true;
	}

	public void closed()
	{
		open = false;
	}

	public boolean isOpen()
	{
		return open;
	}

	private void refreshTab()
	{
		if(editor != null && SWC.get(IWorkspace.class) instanceof IWorkspace workspace)
		{
			workspace.refreshTab(editor.getEditorComponent());
		}
	}
}
