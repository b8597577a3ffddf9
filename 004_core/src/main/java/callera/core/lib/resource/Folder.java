package callera.core.lib.resource;

import java.awt.Image;
import java.util.HashSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;
import callera.core.lib.ResourceTypes;

/**
 * Groups resources of one type in the project's lists. It holds the IDs of its children, which
 * lie in the ID bucket of that type.
 */
public class Folder extends AbstractResource implements Comparable<Folder>
{
	/**
	 * Stands for "any folder" in folder filters; it is never part of a project.
	 */
	public static final Folder ALL_FOLDERS = new Folder(null, "", "", null, -1);

	private final ResourceType type;
	private final HashSet<Integer> children = new HashSet<>();

	private Folder(IProject project, String name, String description, ResourceType type, int ID)
	{
		super(project, name, description, ID);
		this.type = type;
	}

	public static Folder createNewFolder(IProject project, String name, String description, ResourceType type, int ID)
	{
		return new Folder(project, name, description, type, ID);
	}

	/**
	 * Reads a folder as GameFileWriter writes it: id, name, desc and type attributes, and one
	 * "r" child with an id for each resource in it.
	 */
	public static Folder createNewFolder(IProject project, Element e)
	{
		Folder f = new Folder(project,
			e.getAttribute("name"),
			e.getAttribute("desc"),
			ResourceTypes.getTypeByName(e.getAttribute("type")),
			Integer.parseInt(e.getAttribute("id").trim()));
		NodeList list = e.getElementsByTagName("r");
		for(int i = 0; i < list.getLength(); i++)
		{
			f.children.add(Integer.parseInt(((Element) list.item(i)).getAttribute("id").trim()));
		}
		return f;
	}

	/**
	 * The resource type whose resources this folder holds.
	 */
	public ResourceType getType()
	{
		return type;
	}

	public HashSet<Integer> getChildren()
	{
		return children;
	}

	/**
	 * Folders keep no icon of their own in the project files, so this is null and callers show
	 * the generic folder icon.
	 */
	public Image getIcon()
	{
		return null;
	}

	@Override
	public ResourceType getResourceType()
	{
		return CoreResourceTypes.folder;
	}

	/**
	 * Folders are not nested.
	 */
	@Override
	public Folder getParentFolder()
	{
		return null;
	}

	@Override
	public void setParentFolder(Folder folder)
	{
		throw new UnsupportedOperationException("Folders are not nested.");
	}

	@Override
	public boolean canBeAddedToFolder()
	{
		return false;
	}

	@Override
	public boolean canBeAddedToPack()
	{
		return false;
	}

	@Override
	public Image getSmallThumbnail()
	{
		return getIcon();
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Folders sort by name in natural order ("Folder 2" before "Folder 10"), then by ID.
	 */
	@Override
	public int compareTo(Folder other)
	{
		return compareByNaturalName(other);
	}
}
