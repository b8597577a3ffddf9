package callera.core.lib.resource;

import callera.core.lib.IProject;
import callera.core.lib.Named;

/**
 * A resource the user edits in a document: it can be copied, and set back to a saved copy.
 */
public abstract class EditableResource implements Resource, Comparable<EditableResource>
{
	private final IProject project;
	private String name;
	private String description;
	private int ID;
	private Folder parentFolder;

	protected EditableResource(IProject project, String name, String description, int ID)
	{
		this.project = project;
		this.name = name;
		this.description = description;
		this.ID = ID;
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
	public IProject getProject()
	{
		return project;
	}

	@Override
	public int getID()
	{
		return ID;
	}

	@Override
	public void setID(int ID)
	{
		this.ID = ID;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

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
