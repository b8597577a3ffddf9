package callera.core.lib.io;

import java.util.Map;

import org.w3c.dom.Element;

import callera.core.lib.IProject;
import callera.core.lib.resource.Resource;
import callera.core.lib.resource.ResourceBucket.BucketMap;

/**
 * Reads resources of one type from their elements in the project files.
 */
public abstract class AbstractReader<T extends Resource>
{
	/**
	 * @return the resource, or null when the element cannot make one
	 */
	public abstract T read(IProject project, int ID, String name, Element e);

	/**
	 * Rewrites, in place, the IDs the element holds (its own and those of resources it refers
	 * to) through the map of old to new IDs per bucket.
	 */
	public abstract void remapIds(Element e, BucketMap<Map<Integer, Integer>> idMap);
}
