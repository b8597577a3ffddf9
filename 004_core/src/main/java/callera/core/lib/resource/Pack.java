package callera.core.lib.resource;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.core.lib.CoreResourceTypes;
import callera.core.lib.IProject;
import callera.core.lib.ResourceType;

/**
 * A named selection of resources (by ID, per bucket) that is shared or downloaded together. Its
 * picture lies in the project folder as pack-ID.png.
 */
public class Pack extends AbstractResource implements Comparable<Pack>
{
	private static final Logger log = Logger.getLogger(Pack.class);

	private final int onlineID;
	private final ResourceBucket.BucketMap<Set<Integer>> lists = new ResourceBucket.BucketMap<>();
	private Image icon;
	private boolean iconRead;

	public Pack(IProject project, String name, String description, int ID, ResourceBucket.BucketMap<int[]> resources, int onlineID)
	{
		super(project, name, description, ID);
		this.onlineID = onlineID;
		for(ResourceBucket bucket : resources.buckets())
		{
			Set<Integer> ids = new LinkedHashSet<>();
			for(int id : resources.get(bucket))
			{
				ids.add(id);
			}
			lists.put(bucket, ids);
		}
	}

	public Set<ResourceBucket> getBuckets()
	{
		return lists.buckets();
	}

	/**
	 * The IDs in the given bucket; empty for a bucket the pack has no list for.
	 */
	public Set<Integer> getList(ResourceBucket bucket)
	{
		Set<Integer> ids = lists.get(bucket);
		if(ids == null)
		{
			lists.put(bucket, ids = new LinkedHashSet<>());
		}
		return ids;
	}

	public int getOnlineID()
	{
		return onlineID;
	}

	/**
	 * The picture in pack-ID.png, read once; null when there is none.
	 */
	public Image getIcon()
	{
		if(!iconRead)
		{
			iconRead = true;
			File f = getProject().getFile("pack-" + getID() + ".png");
			if(f.exists())
			{
				try
				{
					icon = ImageIO.read(f);
				}
				catch(IOException e)
				{
					log.warn("Could not read the pack picture " + f, e);
				}
			}
		}
		return icon;
	}

	public Image getThumbnail()
	{
		return getIcon();
	}

	@Override
	public Image getSmallThumbnail()
	{
		return getIcon();
	}

	@Override
	public void setID(int ID)
	{
		super.setID(ID);
		iconRead = false;
		icon = null;
	}

	@Override
	public ResourceType getResourceType()
	{
		return CoreResourceTypes.pack;
	}

	@Override
	public Folder getParentFolder()
	{
		return null;
	}

	@Override
	public void setParentFolder(Folder folder)
	{
		throw new UnsupportedOperationException("Packs are not put in folders.");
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
	public String toString()
	{
		return getName();
	}

	/**
	 * Packs sort by name in natural order, then by ID, as folders do.
	 */
	@Override
	public int compareTo(Pack other)
	{
		return compareByNaturalName(other);
	}
}
