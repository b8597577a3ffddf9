/*
 * Holds the state every resource shares: a project fixed at construction, and a name, description
 * and ID that setters can change. Subclasses get one natural-name ordering to build their own
 * comparisons on.
 */
package callera.core.lib.resource;

import callera.core.lib.IProject;
import callera.core.util.sort.NaturalOrderComparator;

/**
 * What every resource of a project keeps: its project, ID, name and description.
 */
public abstract class AbstractResource implements Resource
{
	/**
	 * One comparator serves every resource, since it is static.
	 */
	private static final NaturalOrderComparator<String> NAME_ORDER = new NaturalOrderComparator<>();

	private final IProject project;
	private String name;
	private String description;
	private int ID;

	protected AbstractResource(IProject project, String name, String description, int ID)
	{
		this.project = project;
		this.name = name;
		this.description = description;
		this.ID = ID;
	}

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

	/**
	 * Orders by name in natural order ("Folder 2" before "Folder 10"), then by ID.
	 */
	protected int compareByNaturalName(AbstractResource other)
	{
		int byName = NAME_ORDER.compare(name, other.name);
		// When names compare equal, the IDs break the tie so the order stays fixed. For example,
		// two resources named "Sound" with IDs 3 and 5 give a negative result, putting ID 3 first.
		return byName != 0 ? byName : Integer.compare(ID, other.ID);
	}
}
