package callera.core.lib.io;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket;
import callera.core.lib.resource.ResourceBucket.BucketMap;

/**
 * Reads and writes resources through the readers and writers registered per type tag, and remaps
 * resource IDs in elements.
 */
public final class IOHelper
{
	private IOHelper()
	{
	}

	private static final Logger log = Logger.getLogger(IOHelper.class);

	public enum WriteType
	{
		/** For sharing outside the project, as in an exported resource. */
		TO_SHARE,
		/** For a copy held in memory or packed with another resource. */
		TO_MEMORY
	}

	private static final Map<String, AbstractReader<?>> readers = new ConcurrentHashMap<>();
	private static final Map<String, AbstractWriter<?>> writers = new ConcurrentHashMap<>();

	/**
	 * A null reader leaves the tag without one.
	 */
	public static void registerReader(String tag, AbstractReader<?> reader)
	{
		if(reader == null)
		{
			readers.remove(tag);
		}
		else
		{
			readers.put(tag, reader);
		}
	}

	public static void registerWriter(String tag, AbstractWriter<?> writer)
	{
		if(writer == null)
		{
			writers.remove(tag);
		}
		else
		{
			writers.put(tag, writer);
		}
	}

	/**
	 * @return the resource, or null when no reader is registered for the tag
	 */
	public static Resource read(IProject project, int ID, String tag, String name, Element e)
	{
		AbstractReader<?> reader = readers.get(tag);
		if(reader == null)
		{
			log.warn("No reader for resources of type " + tag);
			return null;
		}
		return reader.read(project, ID, name, e);
	}

	/**
	 * Remaps the element's IDs first when an ID map is given; the ID passed is used as it is.
	 */
	public static Resource read(IProject project, int ID, String tag, String name, Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		if(idMap != null)
		{
			remapIds(tag, e, idMap);
		}
		return read(project, ID, tag, name, e);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static Element write(Document doc, IProject project, EditableResource resource, int ID, WriteType type, int option)
	{
		AbstractWriter writer = writers.get(resource.getResourceType().getId());
		if(writer == null)
		{
			throw new IllegalStateException("No writer for resources of type " + resource.getResourceType().getId());
		}
		return writer.write(doc, project, resource, ID, type, option);
	}

	/**
	 * Remaps the IDs in an element through the reader of its tag; a tag without a reader is left
	 * as it is.
	 */
	public static void remapIds(String tag, Element e, BucketMap<Map<Integer, Integer>> idMap)
	{
		AbstractReader<?> reader = readers.get(tag);
		if(reader != null)
		{
			reader.remapIds(e, idMap);
		}
	}

	/**
	 * The new ID of an old one in the bucket; the old ID when the map has none for it.
	 */
	public static int remap(int id, BucketMap<Map<Integer, Integer>> idMap, ResourceBucket bucket)
	{
		Map<Integer, Integer> m = idMap.get(bucket);
		return m == null ? id : m.getOrDefault(id, id);
	}

	/**
	 * Remaps the ID held in an attribute; an absent or empty attribute is left alone.
	 */
	public static void remapAttr(Element e, String attr, BucketMap<Map<Integer, Integer>> idMap, ResourceBucket bucket)
	{
		String value = e.getAttribute(attr);
		if(value.isEmpty())
		{
			return;
		}
		e.setAttribute(attr, String.valueOf(remap(Integer.parseInt(value.trim()), idMap, bucket)));
	}

	/**
	 * Replaces the old ID where it stands as a whole number inside an attribute's text, as in
	 * "ActorEvents_7" becoming "ActorEvents_10".
	 */
	public static void remapInAttr(Element e, String attr, int oldId, BucketMap<Map<Integer, Integer>> idMap, ResourceBucket bucket)
	{
		if(!e.hasAttribute(attr))
		{
			return;
		}
		int newId = remap(oldId, idMap, bucket);
		if(newId != oldId)
		{
			e.setAttribute(attr, e.getAttribute(attr).replaceAll("(?<![0-9])" + oldId + "(?![0-9])", String.valueOf(newId)));
		}
	}
}
