package callera.sw.core.lib.scene;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

import callera.core.lib.ResourceType;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.resource.SWResourceTypes;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * A scene: its size and tile grid, layers, placed actors, joints, regions, attached snippets and
 * atlases. The game's scene list only gives the ID, name and description; the rest is read from
 * the scene's own files when the game's resources are resolved (SceneReader), and written by
 * SceneWriter. Sizes are in pixels unless a name says tiles.
 */
public class SceneModel extends EditableResource
{
	private static final Logger log = Logger.getLogger(SceneModel.class);

	/** The ID of the background layer that holds the colour or gradient background. */
	private static final int COLOR_LAYER_ID = -1;

	private final Game game;

	private int width, height, depth;
	private int extX, extY, extWidth, extHeight;
	private int tileWidth, tileHeight, tileDepth;
	private boolean retainsAtlases;
	private Map<Integer, ActorInstance> actors = new HashMap<Integer, ActorInstance>();
	private Map<Integer, CalleraJointDef> joints = new HashMap<Integer, CalleraJointDef>();
	private Map<Integer, Region> regions = new HashMap<Integer, Region>();
	private Map<Integer, TerrainRegion> terrainRegions = new HashMap<Integer, TerrainRegion>();
	private Map<Integer, LayerBase> layers = new HashMap<Integer, LayerBase>();
	private Map<Integer, SnippetInstance> snippets = new HashMap<Integer, SnippetInstance>();
	private List<Atlas> atlases = new ArrayList<Atlas>();
	private float gravX, gravY;
	private int eventSnippetID = -1;
	private Terrain terrain = Terrain.createNewTerrain();

	private boolean loaded;
	private Image thumbnail;

	/**
	 * A scene as the game's scene list names it. Its content is read from its files on resolve.
	 */
	public SceneModel(Game game, int ID, String name, String description)
	{
		super(game, name, description, ID);
		this.game = game;
	}

	/**
	 * A scene with all its content. The maps are kept, not copied; the terrain starts empty.
	 *
	 * @param type the kind of scene; every scene is written as a standard one
	 * @param extX the area around the scene that actors may be placed in (the bounds the camera
	 *        may not leave), with extY, extWidth and extHeight
	 * @param tileDepth the tiles' depth, 1
	 * @param retainsAtlases whether the scene keeps the atlases the previous scene loaded instead
	 *        of loading its own
	 * @param eventSnippetID the scene's own event snippet, -1 for none
	 */
	public SceneModel(Game game, int ID, String name, String description, String type, int width, int height,
		int depth, int extX, int extY, int extWidth, int extHeight, int tileWidth, int tileHeight, int tileDepth,
		boolean retainsAtlases, Map<Integer, ActorInstance> actors, Map<Integer, CalleraJointDef> joints,
		Map<Integer, Region> regions, Map<Integer, TerrainRegion> terrainRegions, Map<Integer, LayerBase> layers,
		Map<Integer, SnippetInstance> snippets, List<Atlas> atlases, float gravX, float gravY, int eventSnippetID)
	{
		this(game, ID, name, description);
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.extX = extX;
		this.extY = extY;
		this.extWidth = extWidth;
		this.extHeight = extHeight;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.tileDepth = tileDepth;
		this.retainsAtlases = retainsAtlases;
		this.actors = actors;
		this.joints = joints;
		this.regions = regions;
		this.terrainRegions = terrainRegions;
		this.layers = layers;
		this.snippets = snippets;
		this.atlases = atlases;
		this.gravX = gravX;
		this.gravY = gravY;
		this.eventSnippetID = eventSnippetID;
		this.loaded = true;
	}

	/**
	 * Reads the scene's files the first time it runs. A scene that cannot be read stays empty,
	 * and the error is logged.
	 */
	@Override
	public void resolve()
	{
		if(loaded)
		{
			return;
		}
		loaded = true;

		try
		{
			takeContent(SceneReader.read(game, getID()));
		}
		catch(IOException e)
		{
			log.error("Could not read scene " + getID() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A deep copy: changing the copy's actors, tiles, joints, regions or snippet values leaves this
	 * scene as it is.
	 */
	@Override
	public SceneModel copy()
	{
		Map<Integer, ActorInstance> actorCopies = new HashMap<Integer, ActorInstance>();
		for(Map.Entry<Integer, ActorInstance> e : actors.entrySet())
		{
			ActorInstance a = e.getValue();
			actorCopies.put(e.getKey(), new ActorInstance(a.getID(), a.getName(), a.getX(), a.getY(), a.getLayerID(), a.getOrderInLayer(),
				a.getAngle(), a.isCustomized(), a.getScaleX(), a.getScaleY(), a.getActorType(), copySnippets(a.getSnippets())));
		}

		Map<Integer, CalleraJointDef> jointCopies = new HashMap<Integer, CalleraJointDef>();
		for(Map.Entry<Integer, CalleraJointDef> e : joints.entrySet())
		{
			jointCopies.put(e.getKey(), copyJoint(e.getValue()));
		}

		Map<Integer, Region> regionCopies = new HashMap<Integer, Region>();
		for(Map.Entry<Integer, Region> e : regions.entrySet())
		{
			regionCopies.put(e.getKey(), e.getValue().copy());
		}

		Map<Integer, TerrainRegion> terrainRegionCopies = new HashMap<Integer, TerrainRegion>();
		for(Map.Entry<Integer, TerrainRegion> e : terrainRegions.entrySet())
		{
			terrainRegionCopies.put(e.getKey(), e.getValue().copy());
		}

		Map<Integer, LayerBase> layerCopies = new HashMap<Integer, LayerBase>();
		for(Map.Entry<Integer, LayerBase> e : layers.entrySet())
		{
			layerCopies.put(e.getKey(), e.getValue().copy());
		}

		SceneModel copy = new SceneModel(game, getID(), getName(), getDescription(), "standard", width, height, depth,
			extX, extY, extWidth, extHeight, tileWidth, tileHeight, tileDepth, retainsAtlases, actorCopies, jointCopies,
			regionCopies, terrainRegionCopies, layerCopies, copySnippets(snippets), new ArrayList<Atlas>(atlases),
			gravX, gravY, eventSnippetID);
		copy.terrain = terrain.copy();
		copy.loaded = loaded;
		return copy;
	}

	private static Map<Integer, SnippetInstance> copySnippets(Map<Integer, SnippetInstance> snippets)
	{
		Map<Integer, SnippetInstance> copies = new HashMap<Integer, SnippetInstance>();
		for(Map.Entry<Integer, SnippetInstance> e : snippets.entrySet())
		{
			SnippetInstance s = e.getValue();
			if(s == null)
			{
				copies.put(e.getKey(), null);
				continue;
			}
			SnippetInstance c = new SnippetInstance(s.getSnippet());
			c.setEnabled(s.isEnabled());
			for(Map.Entry<Integer, Object> v : s.getValues().entrySet())
			{
				c.setValue(v.getKey(), v.getValue());
			}
			copies.put(e.getKey(), c);
		}
		return copies;
	}

	public static CalleraJointDef copyJoint(CalleraJointDef j)
	{
		CalleraJointDef c;
		if(j instanceof DistanceJointDef d)
		{
			DistanceJointDef stick = new DistanceJointDef();
			stick.dampingRatio = d.dampingRatio;
			stick.frequencyHz = d.frequencyHz;
			c = stick;
		}
		else if(j instanceof RevoluteJointDef r)
		{
			RevoluteJointDef hinge = new RevoluteJointDef();
			hinge.enableLimit = r.enableLimit;
			hinge.enableMotor = r.enableMotor;
			hinge.lowerAngle = r.lowerAngle;
			hinge.upperAngle = r.upperAngle;
			hinge.maxMotorTorque = r.maxMotorTorque;
			hinge.motorSpeed = r.motorSpeed;
			c = hinge;
		}
		else
		{
			PrismaticJointDef p = (PrismaticJointDef) j;
			PrismaticJointDef slide = new PrismaticJointDef();
			slide.enableLimit = p.enableLimit;
			slide.enableMotor = p.enableMotor;
			slide.lowerTranslation = p.lowerTranslation;
			slide.upperTranslation = p.upperTranslation;
			slide.maxMotorForce = p.maxMotorForce;
			slide.motorSpeed = p.motorSpeed;
			slide.localAxis1 = new Vec2(p.localAxis1.x, p.localAxis1.y);
			c = slide;
		}
		c.ID = j.ID;
		c.name = j.name;
		c.actor1 = j.actor1;
		c.actor2 = j.actor2;
		c.collideConnected = j.collideConnected;
		return c;
	}

	/**
	 * Takes over the name, description and content of another scene, sharing its objects.
	 */
	@Override
	public void setTo(Resource r)
	{
		SceneModel other = (SceneModel) r;
		setName(other.getName());
		setDescription(other.getDescription());
		takeContent(other);
		loaded = other.loaded;
	}

	private void takeContent(SceneModel other)
	{
		width = other.width;
		height = other.height;
		depth = other.depth;
		extX = other.extX;
		extY = other.extY;
		extWidth = other.extWidth;
		extHeight = other.extHeight;
		tileWidth = other.tileWidth;
		tileHeight = other.tileHeight;
		tileDepth = other.tileDepth;
		retainsAtlases = other.retainsAtlases;
		actors = other.actors;
		joints = other.joints;
		regions = other.regions;
		terrainRegions = other.terrainRegions;
		layers = other.layers;
		snippets = other.snippets;
		atlases = other.atlases;
		gravX = other.gravX;
		gravY = other.gravY;
		eventSnippetID = other.eventSnippetID;
		terrain = other.terrain;
	}

	/**
	 * Drops what refers to a resource the game no longer has: the actors of a deleted actor type
	 * (and the joints between them), the tiles of a deleted tileset, the layers of a deleted
	 * background, and the instances of a deleted snippet. The change is saved with the scene.
	 */
	public void resourceDeleted(Resource r)
	{
		if(r instanceof IActorType)
		{
			actors.values().removeIf(a -> a.getActorTypeID() == r.getID());
			joints.values().removeIf(j -> !actors.containsKey(j.actor1) || !actors.containsKey(j.actor2));
		}
		else if(r instanceof EditableTileset tileset)
		{
			terrain.removeTileset(tileset);
		}
		else if(r instanceof EditableBackground)
		{
			layers.values().removeIf(l -> l instanceof BackgroundLayer b && b.getBackground() == r);
		}
		else if(r instanceof Snippet)
		{
			snippets.values().removeIf(s -> s != null && s.getSnippet() == r);
			for(ActorInstance a : actors.values())
			{
				a.getSnippets().values().removeIf(s -> s != null && s.getSnippet() == r);
			}
		}
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.scene;
	}

	/**
	 * The preview saved with the scene, or the scene icon while there is none.
	 */
	@Override
	public Image getSmallThumbnail()
	{
		if(thumbnail == null)
		{
			File file = game.files.getSceneThumbFile(getID());
			try
			{
				thumbnail = file.exists() ? ImageIO.read(file) : null;
			}
			catch(IOException e)
			{
				log.warn("Could not read scene preview " + file + ": " + e.getMessage());
			}
		}
		return thumbnail != null ? thumbnail : getResourceType().getLibraryIcon();
	}

	/**
	 * Forgets the preview, so the next getSmallThumbnail reads it again.
	 */
	public void clearThumbnail()
	{
		thumbnail = null;
	}

	/**
	 * The memory the scene's atlases take, per scale (in the order of Game.Scale).
	 *
	 * @param onlyEnabled 0 for the scales the game does not enable
	 */
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		long[] total = new long[Game.Scale.values().length];
		for(Atlas a : atlases)
		{
			AtlasResource.add(total, a.getSpaceUsage(onlyEnabled));
		}
		return total;
	}

	public Game getGame()
	{
		return game;
	}

	/**
	 * The colour or gradient background, kept in the background layer with ID -1; null when the
	 * scene has none.
	 */
	public Background getColorBackground()
	{
		return layers.get(COLOR_LAYER_ID) instanceof BackgroundLayer l ? l.getBackground() : null;
	}

	/**
	 * The layers from the top one down.
	 */
	public List<LayerBase> getSortedLayers()
	{
		List<LayerBase> list = new ArrayList<LayerBase>(layers.values());
		list.sort(Comparator.comparingInt(LayerBase::getZOrder).thenComparingInt(LayerBase::getID));
		return list;
	}

	/**
	 * The layers from the bottom one up, the order they are drawn in.
	 */
	public List<LayerBase> getReverseSortedLayers()
	{
		List<LayerBase> list = getSortedLayers();
		Collections.reverse(list);
		return list;
	}

	/**
	 * All layers by ID, the colour background's layer (-1) among them.
	 */
	public Map<Integer, LayerBase> getLayers()
	{
		return layers;
	}

	public Collection<ActorInstance> getActors()
	{
		return actors.values();
	}

	public Collection<CalleraJointDef> getJoints()
	{
		return joints.values();
	}

	public Collection<Region> getRegions()
	{
		return regions.values();
	}

	public Collection<TerrainRegion> getTerrainRegions()
	{
		return terrainRegions.values();
	}

	/**
	 * The snippets attached to the scene, by snippet ID.
	 */
	public Map<Integer, SnippetInstance> getSnippets()
	{
		return snippets;
	}

	public List<Atlas> getAtlases()
	{
		return atlases;
	}

	public boolean isRetainsAtlases()
	{
		return retainsAtlases;
	}

	public Terrain getTerrain()
	{
		return terrain;
	}

	public void setTerrain(Terrain terrain)
	{
		this.terrain = terrain;
	}

	public int getEventSnippetID()
	{
		return eventSnippetID;
	}

	public void setEventSnippetID(int eventSnippetID)
	{
		this.eventSnippetID = eventSnippetID;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidthInTiles()
	{
		return width / tileWidth;
	}

	public int getHeightInTiles()
	{
		return height / tileHeight;
	}

	/**
	 * The depth the scene's header holds; a new scene has 1. The tile data does not depend on it.
	 */
	public int getDepth()
	{
		return depth;
	}

	public int getExtX()
	{
		return extX;
	}

	public int getExtY()
	{
		return extY;
	}

	public int getExtWidth()
	{
		return extWidth;
	}

	public int getExtHeight()
	{
		return extHeight;
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	public int getTileDepth()
	{
		return tileDepth;
	}

	public float getXGravity()
	{
		return gravX;
	}

	public float getYGravity()
	{
		return gravY;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
