package callera.sw.core.lib.atlas;

import callera.sw.core.lib.game.Game;

/**
 * A group of resources whose pictures are loaded and freed together in the built game: at the
 * start, or with the scenes that use it.
 */
public class Atlas implements Comparable<Atlas>
{
	private final Game game;
	private final int atlasID;
	private String name;
	private String description;
	private boolean everyScene;
	private final boolean pvr;
	private final int resizeMethod;
	private final int target;
	private boolean dirty;
	private long[] spaceUsage;
	private long[] spaceUsageEnabled;

	/**
	 * @param everyScene loaded at the start and kept for every scene
	 * @param pvr packed as compressed PVR textures
	 * @param resizeMethod how pictures are resized when packed
	 * @param target the platforms it is packed for
	 * @param dirty to be packed again on the next build
	 */
	public Atlas(Game game, int atlasID, String name, String description, boolean everyScene, boolean pvr, int resizeMethod, int target, boolean dirty)
	{
		this.game = game;
		this.atlasID = atlasID;
		this.name = name;
		this.description = description;
		this.everyScene = everyScene;
		this.pvr = pvr;
		this.resizeMethod = resizeMethod;
		this.target = target;
		this.dirty = dirty;
	}

	public int getAtlasID()
	{
		return atlasID;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isEveryScene()
	{
		return everyScene;
	}

	public void setEveryScene(boolean everyScene)
	{
		this.everyScene = everyScene;
	}

	public boolean isPVR()
	{
		return pvr;
	}

	public int getResizeMethod()
	{
		return resizeMethod;
	}

	public int getTarget()
	{
		return target;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void markAsDirty()
	{
		dirty = true;
	}

	/**
	 * The bytes the pictures of its resources take, per scale, worked out again after
	 * memoryUsageUpdated.
	 *
	 * @see AtlasResource#getMemoryUsage(boolean)
	 */
	public long[] getSpaceUsage(boolean onlyEnabled)
	{
		long[] usage = onlyEnabled ? spaceUsageEnabled : spaceUsage;
		if(usage == null)
		{
			usage = new long[Game.Scale.values().length];
			for(AtlasResource r : game.getAllAtlasResources())
			{
				if(r.getAtlasID() == atlasID)
				{
					AtlasResource.add(usage, r.getMemoryUsage(onlyEnabled));
				}
			}
			if(onlyEnabled)
			{
				spaceUsageEnabled = usage;
			}
			else
			{
				spaceUsage = usage;
			}
		}
		return usage.clone();
	}

	/**
	 * A member was added, removed or changed its pictures.
	 */
	public void memoryUsageUpdated()
	{
		spaceUsage = null;
		spaceUsageEnabled = null;
	}

	/**
	 * Atlases are ordered by ID.
	 */
	@Override
	public int compareTo(Atlas o)
	{
		return Integer.compare(atlasID, o.atlasID);
	}

	@Override
	public String toString()
	{
		return name;
	}
}
