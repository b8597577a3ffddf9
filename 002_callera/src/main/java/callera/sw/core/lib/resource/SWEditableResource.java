package callera.sw.core.lib.resource;

import java.awt.Image;
import java.io.File;

import org.w3c.dom.Element;

import callera.core.io.XmlHelper;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.game.Game;

/**
 * What the game's own resource kinds share: the game, the online-store state, the atlas, and
 * two dirty marks. "Must write" means the files in resources/ are to be written on the next
 * save; "cache dirty" means the derived files (MBS data, built assets) are out of date.
 */
public abstract class SWEditableResource extends EditableResource implements SWResource
{
	private final Game game;
	private boolean shared;
	private int onlineID = -1;
	private int atlasID;
	private boolean mustWrite;
	private boolean cacheDirty;

	protected SWEditableResource(Game game, int ID, String name, String description)
	{
		super(game, name, description, ID);
		this.game = game;
	}

	public Game getGame()
	{
		return game;
	}

	@Override
	public boolean isShared()
	{
		return shared;
	}

	@Override
	public void markAsShared(boolean shared)
	{
		this.shared = shared;
	}

	@Override
	public int getOnlineID()
	{
		return onlineID;
	}

	@Override
	public void setOnlineID(int onlineID)
	{
		this.onlineID = onlineID;
	}

	public int getAtlasID()
	{
		return atlasID;
	}

	public void setAtlasID(int atlasID)
	{
		this.atlasID = atlasID;
	}

	/**
	 * Tells the resource's atlas that the memory its pictures take changed.
	 */
	public void memoryUsageUpdated()
	{
		if(game.getAtlas(atlasID) instanceof Atlas a)
		{
			a.memoryUsageUpdated();
		}
	}

	@Override
	public File getPath()
	{
		return game.getFile("resources");
	}

	@Override
	public Image getSmallThumbnail()
	{
		Image img = getThumbnail();
		return img == null ? null : ImageUtil.downsize(img, 16);
	}

	public void markAsMustWrite()
	{
		mustWrite = true;
		cacheDirty = true;
	}

	public boolean mustWrite()
	{
		return mustWrite;
	}

	public void markDiskAsClean()
	{
		mustWrite = false;
	}

	public void markCacheAsClean()
	{
		cacheDirty = false;
	}

	/**
	 * Takes over the state shared by all kinds from another resource of the same kind.
	 */
	protected void setCommon(Resource r)
	{
		SWEditableResource o = (SWEditableResource) r;
		setName(o.getName());
		setDescription(o.getDescription());
		shared = o.shared;
		onlineID = o.onlineID;
		atlasID = o.atlasID;
	}

	/**
	 * Writes the attributes of every kind: id, name, desc, atlasID and, when set, shared and oid.
	 */
	public void writeCommon(Element e, int ID)
	{
		e.setAttribute("id", String.valueOf(ID));
		e.setAttribute("name", getName());
		e.setAttribute("desc", getDescription());
		e.setAttribute("atlasID", String.valueOf(atlasID));
		if(shared)
		{
			e.setAttribute("shared", "true");
		}
		if(onlineID != -1)
		{
			e.setAttribute("oid", String.valueOf(onlineID));
		}
	}

	/**
	 * Reads what writeCommon writes, apart from ID and name.
	 */
	public void readCommon(Element e)
	{
		setDescription(XmlHelper.readString(e, "desc"));
		atlasID = XmlHelper.readInt(e, "atlasID", 0);
		shared = XmlHelper.readBool(e, "shared");
		onlineID = XmlHelper.readInt(e, "oid", -1);
	}
}
