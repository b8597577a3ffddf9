package callera.core.lib.resource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A space of resource IDs or names. Resources in one bucket never share an ID (or a name, for a
 * name bucket), while resources in different buckets may.
 */
public class ResourceBucket
{
	private final String name;

	public ResourceBucket(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return name;
	}

	/**
	 * One value per bucket, in the order the buckets were put.
	 */
	public static class BucketMap<T>
	{
		private final Map<ResourceBucket, T> map = new LinkedHashMap<>();

		public T put(ResourceBucket bucket, T value)
		{
			return map.put(bucket, value);
		}

		public T get(ResourceBucket bucket)
		{
			return map.get(bucket);
		}

		public Set<ResourceBucket> buckets()
		{
			return map.keySet();
		}
	}
}
