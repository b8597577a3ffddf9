package callera.core.lib;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import callera.core.api.tasks.Task;
import callera.core.api.tasks.TaskDefinition;
import callera.core.api.tasks.TaskHandle;
import callera.core.api.tasks.TaskManager;
import callera.core.ext.engine.ExtensionInstanceManager;
import callera.core.issues.Issues;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;

/**
 * A project: its folder, its resources and its extensions. The default methods work on the
 * resource list the project gives in getResources().
 */
public interface IProject
{
	String getName();

	void setName(String name);

	ProjectLocations getFiles();

	ResourceList getResources();

	Issues getIssues();

	/**
	 * The parts the project is made of, by class; null for a class never registered.
	 */
	<T> T module(Class<T> moduleClass);

	ExtensionInstanceManager<?> getExtensionManager();

	/**
	 * Tells the listener when the named property of the project changes.
	 */
	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * The task that saves the project, writing the given open resources too.
	 */
	TaskDefinition getSaveTask(Set<EditableResource> toSave);

	/**
	 * Saves the project, with the given open resources, as a task of its own. Started on the event
	 * thread, the save has ended when this returns (the event thread goes on with other events
	 * meanwhile), so a success callback added there runs at once.
	 */
	default TaskHandle save(Set<EditableResource> toSave)
	{
		TaskHandle handle = TaskManager.runTask(getSaveTask(toSave));
		if(EventQueue.isDispatchThread())
		{
			SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
			handle.onCompletion(Runnable::run, loop::exit);
			loop.enter();
		}
		return handle;
	}

	/**
	 * Saves the project, with the given open resources, as part of the running task.
	 */
	default void save(Task task, Set<EditableResource> toSave)
	{
		getSaveTask(toSave).runTask(task);
	}

	/**
	 * Lets go of everything the project holds.
	 */
	void unload();

	default File getFile()
	{
		return getFiles().getFile();
	}

	default File getFile(String... path)
	{
		return getFiles().getFile(path);
	}

	default File getFile(ProjectLocations.Location location, String... path)
	{
		return getFiles().getFile(location, path);
	}

	default String getLocation()
	{
		return getFiles().getLocation();
	}

	default String getLocation(String... path)
	{
		return getFiles().getLocation(path);
	}

	default String getLocation(ProjectLocations.Location location, String... path)
	{
		return getFiles().getLocation(location, path);
	}

	/**
	 * The resources that are instances of the class, by ascending ID.
	 */
	default <T> List<T> getResources(Class<T> cls)
	{
		List<T> list = ResourceList.filter(getResources().getAll(), cls);
		list.sort(Comparator.comparingInt(r -> ((Resource) r).getID()));
		return list;
	}

	default List<Resource> getResources(ResourceType type)
	{
		return getResources().getResources(type);
	}

	default List<Resource> getResources(ResourceBucket bucket)
	{
		return getResources().getResources(bucket);
	}

	/**
	 * @return the resource of the class with the ID, or null
	 */
	default <T> T getResource(Class<T> cls, int ID)
	{
		ResourceType type = ResourceTypes.getTypeByClass(cls);
		if(type != null && cls.isInstance(getResources().get(type.getIdBucket(), ID)))
		{
			return cls.cast(getResources().get(type.getIdBucket(), ID));
		}
		for(Resource r : getResources().getAll())
		{
			if(r.getID() == ID && cls.isInstance(r))
			{
				return cls.cast(r);
			}
		}
		return null;
	}

	default Resource getResource(ResourceBucket bucket, int ID)
	{
		return getResources().get(bucket, ID);
	}

	/**
	 * @return the resource of the type with the ID, or null
	 */
	default Resource getResource(ResourceType type, int ID)
	{
		Resource r = getResources().get(type.getIdBucket(), ID);
		return r != null && r.getResourceType() == type ? r : null;
	}

	/**
	 * @return the first resource of the class with the name, or null
	 */
	default <T> T getResourceWithName(Class<T> cls, String name)
	{
		for(T r : getResources(cls))
		{
			if(((Resource) r).getName().equals(name))
			{
				return r;
			}
		}
		return null;
	}

	default boolean hasResourceWithName(Class<?> cls, String name)
	{
		return getResourceWithName(cls, name) != null;
	}

	default void addResource(Resource r)
	{
		getResources().add(r);
	}

	default void removeResource(Resource r)
	{
		getResources().remove(r);
	}

	/**
	 * Removes the resource of the class with the ID, if there is one.
	 */
	default <T> void removeResource(Class<T> cls, int ID)
	{
		if(getResource(cls, ID) instanceof Resource r)
		{
			removeResource(r);
		}
	}

	/**
	 * Moves a resource into a folder of its type, or out of its folder when folder is null.
	 */
	default void moveResource(Resource r, Folder folder)
	{
		Folder old = r.getParentFolder();
		if(old != null)
		{
			old.getChildren().remove(r.getID());
		}
		if(folder != null)
		{
			folder.getChildren().add(r.getID());
		}
		r.setParentFolder(folder);
		getResources().changed(r);
	}

	default void addResourceToPack(Resource r, Pack pack)
	{
		pack.getList(r.getResourceType().getIdBucket()).add(r.getID());
		getResources().changed(r);
	}

	/**
	 * The folders that hold resources of the type.
	 */
	default List<Folder> getFolders(ResourceType type)
	{
		List<Folder> list = new ArrayList<>();
		for(Folder f : getResources(Folder.class))
		{
			if(f.getType() == type)
			{
				list.add(f);
			}
		}
		return list;
	}

	default int getNextResourceID(ResourceType type)
	{
		return getResources().getNextID(type.getIdBucket());
	}

	default int getNextResourceID(Class<?> cls)
	{
		return getNextResourceID(ResourceTypes.getTypeByClass(cls));
	}

	default int getNextResourceID(ResourceBucket bucket)
	{
		return getResources().getNextID(bucket);
	}

	default String getUniqueResourceName(ResourceType type, String name, ResourceList.UniqueNamePhrasing phrasing)
	{
		return getResources().getUniqueName(type, name, phrasing);
	}

	default void addResourceListener(ResourceList.ResourceListener<Resource> l)
	{
		getResources().addResourceListener(l);
	}

	/**
	 * Adds a listener at the given place among the others, so it hears of changes before them.
	 */
	default void insertResourceListener(int index, ResourceList.ResourceListener<Resource> l)
	{
		getResources().insertResourceListener(index, l);
	}

	default <T> void addResourceListener(Class<T> cls, ResourceList.ResourceListener<T> l)
	{
		getResources().addResourceListener(cls, l);
	}

	default <T> void removeResourceListener(Class<T> cls, ResourceList.ResourceListener<T> l)
	{
		getResources().removeResourceListener(cls, l);
	}
}
