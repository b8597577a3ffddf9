package callera.core.lib.resource;

import callera.core.lib.IProject;
import callera.core.lib.Named;

/**
 * A resource the user edits in a document: it can be copied, and set back to a saved copy.
 */
public abstract class EditableResource extends AbstractResource implements Comparable<EditableResource>
{
	private Folder parentFolder;

	protected EditableResource(IProject project, String name, String description, int ID)
	{
		super(project, name, description, ID);
	}

	/**
	 * A copy with the same ID and name; the caller gives it its own.
	 */
	public abstract EditableResource copy();

	/**
	 * Takes over the state of the given resource of the same type.
	 */
	public abstract void setTo(Resource r);

	/**
	 * Looks up the other resources this one refers to, once the whole project is loaded.
	 */
	public abstract void resolve();

	@Override
	public Folder getParentFolder()
	{
		return parentFolder;
	}

	@Override
	public void setParentFolder(Folder parentFolder)
	{
		this.parentFolder = parentFolder;
	}

	/**
	 * Orders by name, ignoring case.
	 */
	@Override
	public int compareTo(EditableResource other)
	{
		return Named.compareTo(this, other);
	}
}
