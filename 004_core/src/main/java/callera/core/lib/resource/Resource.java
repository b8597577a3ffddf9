/*
 * Declares what a project resource exposes: its ID, name, type, project, parent folder and
 * thumbnail, with setters for the ID, name and folder. By default, any resource may go into a
 * folder or a pack.
 */
package callera.core.lib.resource;

import java.awt.Image;

import callera.core.lib.IProject;
import callera.core.lib.Named;
import callera.core.lib.ResourceType;

/**
 * Anything a project holds in its resource list.
 */
public interface Resource extends Named
{
	int getID();

	void setID(int ID);

	void setName(String name);

	String getDescription();

	ResourceType getResourceType();

	IProject getProject();

	Folder getParentFolder();

	void setParentFolder(Folder folder);

	Image getSmallThumbnail();

	default boolean canBeAddedToFolder()
	{
		return true;
	}

	default boolean canBeAddedToPack()
	{
		return true;
	}
}
