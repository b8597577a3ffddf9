package callera.core.lib.resource;

/**
 * The buckets of the core resource types.
 */
public final class BucketTypes
{
	private BucketTypes()
	{
	}

	public static final ResourceBucket FOLDERS = new ResourceBucket("folders");
	public static final ResourceBucket PACKS = new ResourceBucket("packs");
}
