package callera.core.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import callera.core.issues.Issues;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.lib.resource.error.ResourceError;

/**
 * All resources of a project, indexed by ID within the ID bucket of their type. Listeners hear
 * of every resource added and removed.
 */
public class ResourceList
{
	/**
	 * The name bucket of types whose names need not be unique.
	 */
	public static final ResourceBucket UNINDEXED = new ResourceBucket("unindexed");

	public enum EventType { VALUE_ADDED, VALUE_REMOVED, VALUE_CHANGED }

	public enum UniqueNamePhrasing { NEW, DUPLICATE }

	public record ResourceEvent<T>(EventType type, T value) {}

	public interface ResourceListener<T>
	{
		void resourceListUpdated(ResourceEvent<T> event);
	}

	private final Map<ResourceBucket, TreeMap<Integer, Resource>> ids = new LinkedHashMap<>();
	private final Map<ResourceBucket, Integer> handedOut = new HashMap<>();
	private final List<ResourceListener<Resource>> listeners = new CopyOnWriteArrayList<>();
	private final Map<ResourceListener<?>, ResourceListener<Resource>> classListeners = new HashMap<>();
	private Issues issues;

	private ResourceList()
	{
	}

	/**
	 * @param idBuckets the ID buckets the project starts with; others are made when a resource of
	 *   a type in them is added
	 * @param nameBuckets the buckets in which names are kept unique
	 */
	public static ResourceList createList(ResourceBucket[] idBuckets, ResourceBucket[] nameBuckets)
	{
		ResourceList list = new ResourceList();
		for(ResourceBucket b : idBuckets)
		{
			list.ids.put(b, new TreeMap<>());
		}
		return list;
	}

	/**
	 * The issues of the project; a removed resource takes its resource errors with it.
	 */
	public void setIssues(Issues issues)
	{
		this.issues = issues;
	}

	private TreeMap<Integer, Resource> bucket(ResourceBucket b)
	{
		return ids.computeIfAbsent(b, k -> new TreeMap<>());
	}

	/**
	 * Adds a resource, replacing one with the same ID in its bucket, and links it with its folder.
	 */
	public void add(Resource r)
	{
		Resource old = bucket(r.getResourceType().getIdBucket()).put(r.getID(), r);
		if(old != null && old != r)
		{
			fire(EventType.VALUE_REMOVED, old);
		}
		if(r instanceof Folder f)
		{
			for(int child : f.getChildren())
			{
				Resource c = get(f.getType().getIdBucket(), child);
				if(c != null && c.getResourceType() == f.getType())
				{
					c.setParentFolder(f);
				}
			}
		}
		else if(r.getParentFolder() == null && r.canBeAddedToFolder())
		{
			for(Resource o : bucket(CoreResourceTypes.folder.getIdBucket()).values())
			{
				if(o instanceof Folder f && f.getType() == r.getResourceType() && f.getChildren().contains(r.getID()))
				{
					r.setParentFolder(f);
					break;
				}
			}
		}
		fire(EventType.VALUE_ADDED, r);
	}

	/**
	 * Removes a resource, takes it out of its folder and drops its resource errors. A removed
	 * folder's resources go to the top level.
	 *
	 * @return whether it was in the list
	 */
	public boolean remove(Resource r)
	{
		TreeMap<Integer, Resource> b = bucket(r.getResourceType().getIdBucket());
		if(b.get(r.getID()) != r)
		{
			return false;
		}
		b.remove(r.getID());
		Folder f = r.getParentFolder();
		if(f != null)
		{
			f.getChildren().remove(r.getID());
		}
		if(r instanceof Folder folder)
		{
			for(Resource c : bucket(folder.getType().getIdBucket()).values())
			{
				if(c.getParentFolder() == folder)
				{
					c.setParentFolder(null);
				}
			}
		}
		if(issues != null)
		{
			issues.removeIf(i -> i instanceof ResourceError e && e.resource == r);
		}
		fire(EventType.VALUE_REMOVED, r);
		return true;
	}

	/**
	 * Tells the listeners that a resource of the list changed its place: its folder or a pack.
	 */
	public void changed(Resource r)
	{
		fire(EventType.VALUE_CHANGED, r);
	}

	public Resource get(ResourceBucket b, int id)
	{
		return bucket(b).get(id);
	}

	/**
	 * The resources of one type, by ascending ID.
	 */
	public List<Resource> getResources(ResourceType type)
	{
		List<Resource> list = new ArrayList<>();
		for(Resource r : bucket(type.getIdBucket()).values())
		{
			if(r.getResourceType() == type)
			{
				list.add(r);
			}
		}
		return list;
	}

	/**
	 * The resources in one ID bucket, by ascending ID.
	 */
	public List<Resource> getResources(ResourceBucket b)
	{
		return new ArrayList<>(bucket(b).values());
	}

	/**
	 * Every resource, bucket by bucket, by ascending ID within a bucket.
	 */
	public List<Resource> getAll()
	{
		List<Resource> list = new ArrayList<>();
		for(TreeMap<Integer, Resource> b : ids.values())
		{
			list.addAll(b.values());
		}
		return list;
	}

	/**
	 * A free ID of the bucket: above the highest ID in it (0 for an empty bucket) and above every
	 * ID handed out before, so IDs asked for one after another, before their resources are added
	 * (as an import maps a package's IDs), differ.
	 */
	public int getNextID(ResourceBucket b)
	{
		TreeMap<Integer, Resource> m = bucket(b);
		int next = Math.max(handedOut.getOrDefault(b, 0), m.isEmpty() ? 0 : Math.max(0, m.lastKey() + 1));
		handedOut.put(b, next + 1);
		return next;
	}

	/**
	 * The name itself when no resource in the name bucket of the type has it (ignoring case);
	 * otherwise "name 2", "name 3", ... for NEW, and "name copy", "name copy 2", ... for DUPLICATE.
	 */
	public String getUniqueName(ResourceType type, String name, UniqueNamePhrasing phrasing)
	{
		if(type.getNameBucket() == UNINDEXED || !nameTaken(type, name))
		{
			return name;
		}
		String base = phrasing == UniqueNamePhrasing.DUPLICATE ? name + " copy" : name;
		if(phrasing == UniqueNamePhrasing.DUPLICATE && !nameTaken(type, base))
		{
			return base;
		}
		for(int i = 2; ; i++)
		{
			String candidate = base + " " + i;
			if(!nameTaken(type, candidate))
			{
				return candidate;
			}
		}
	}

	private boolean nameTaken(ResourceType type, String name)
	{
		for(Resource r : getAll())
		{
			if(r.getResourceType().getNameBucket() == type.getNameBucket() && name.equalsIgnoreCase(r.getName()))
			{
				return true;
			}
		}
		return false;
	}

	public void addResourceListener(ResourceListener<Resource> l)
	{
		listeners.add(l);
	}

	public void insertResourceListener(int index, ResourceListener<Resource> l)
	{
		listeners.add(index, l);
	}

	public void removeResourceListener(ResourceListener<Resource> l)
	{
		listeners.remove(l);
	}

	/**
	 * Adds a listener that hears only of resources of the given class.
	 */
	public synchronized <T> void addResourceListener(Class<T> cls, ResourceListener<T> l)
	{
		ResourceListener<Resource> filter = e -> {
			if(cls.isInstance(e.value()))
			{
				l.resourceListUpdated(new ResourceEvent<>(e.type(), cls.cast(e.value())));
			}
		};
		classListeners.put(l, filter);
		listeners.add(filter);
	}

	public synchronized <T> void removeResourceListener(Class<T> cls, ResourceListener<T> l)
	{
		ResourceListener<Resource> filter = classListeners.remove(l);
		if(filter != null)
		{
			listeners.remove(filter);
		}
	}

	/**
	 * Drops every resource and listener without telling the listeners.
	 */
	public synchronized void unload()
	{
		listeners.clear();
		classListeners.clear();
		ids.clear();
	}

	private void fire(EventType type, Resource r)
	{
		ResourceEvent<Resource> e = new ResourceEvent<>(type, r);
		for(ResourceListener<Resource> l : listeners)
		{
			l.resourceListUpdated(e);
		}
	}

	static <T> List<T> filter(Collection<Resource> all, Class<T> cls)
	{
		List<T> list = new ArrayList<>();
		for(Resource r : all)
		{
			if(cls.isInstance(r))
			{
				list.add(cls.cast(r));
			}
		}
		return list;
	}
}
