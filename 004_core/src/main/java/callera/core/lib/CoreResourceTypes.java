package callera.core.lib;

import callera.core.lib.resource.BucketTypes;
import callera.core.lib.resource.Folder;
import callera.core.lib.resource.Pack;

/**
 * The resource types every project has. Folders and packs are read and written by the project
 * itself, so they have no reader or writer.
 */
public final class CoreResourceTypes
{
	private CoreResourceTypes()
	{
	}

	public static final ResourceType folder = new ResourceType("folder", "Folder", Folder.class,
		BucketTypes.FOLDERS, ResourceList.UNINDEXED, null, null, null, false, true);

	public static final ResourceType pack = new ResourceType("pack", "Pack", Pack.class,
		BucketTypes.PACKS, ResourceList.UNINDEXED, null, null, null, true, true);

	public static void registerTypes()
	{
		ResourceTypes.register(folder);
		ResourceTypes.register(pack);
	}
}
