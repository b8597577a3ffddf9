/*
 * Builds a SceneModel from a scene's XML header and its binary tile file. The read method parses
 * the header in a set order. Layers come first, because the interactive layers decide which
 * terrain layers exist and how many length prefixes the tile data starts with. Tiles are then
 * filled into those terrain layers, followed by actors, joints, regions, atlases and snippets, and
 * all of them go to the SceneModel constructor. Lookups go through child and children, so a
 * missing section gives an empty map. An item whose resource the game lacks is dropped with a
 * warning instead of failing the read.
 */
package callera.sw.core.lib.scene;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.collision.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import callera.core.api.Version;
import callera.core.io.FileHelper;
import callera.core.io.XmlHelper;
import callera.core.io.attribute.AttributeValues;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.util.ParsingHelper;
import callera.core.util.gfx.BlendMode;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.actortype.IActorType;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.scene.background.GradientBackground;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Reads a scene from the files SceneWriter writes: the header (scenes/ID.xml) and the tile data
 * (scenes/ID.scn). Whatever refers to a resource the game no longer has (an actor type, a
 * tileset, a background, a snippet, an atlas) is left out, and so are joints whose actors are
 * left out. The terrain polygons in the header are not read: they are made from the tiles.
 */
public final class SceneReader
{
	/**
	 * Only static methods are used, so no instance is ever made.
	 */
	private SceneReader() {}

	private static final Logger log = Logger.getLogger(SceneReader.class);

	/** The format SceneWriter writes into the header. */
	public static final Version CURRENT_FORMAT = new Version(1, 0, 0);

	/**
	 * Reads the scene with the ID. When the tile data cannot be read, the error is logged and the
	 * tile layers stay empty.
	 *
	 * @throws IOException when the header cannot be read
	 */
	public static SceneModel read(Game game, int sceneID) throws IOException
	{
		// Any IOException from reading the header propagates to the caller; only the tile data
		// below is allowed to fail softly.
		Element root = FileHelper.readXMLFromFile(game.files.getSceneHeaderFile(sceneID)).getDocumentElement();

		// With null as the default, a header without a usable format yields null, and the
		// newer-format check below is skipped.
		Version format = ParsingHelper.parseVersion(root.getAttribute("format"), null);
		if(format != null && format.compareTo(CURRENT_FORMAT) > 0)
		{
			log.warn("Scene " + sceneID + " has the newer format " + format + "; reading it as " + CURRENT_FORMAT);
		}

		// The tile size defaults to 32 and the scene size to 0. The column count width / tileWidth
		// is used twice below, e.g. 640 / 32 gives 20 columns.
		int tileWidth = XmlHelper.readInt(root, "tilew", 32);
		int tileHeight = XmlHelper.readInt(root, "tileh", 32);
		int width = XmlHelper.readInt(root, "width", 0);
		int height = XmlHelper.readInt(root, "height", 0);

		Map<Integer, LayerBase> layers = readLayers(game, child(root, "layers"));

		Terrain terrain = Terrain.createNewTerrain();
		// This count must equal the number of length ints at the start of the data file. Map
		// iteration order does not matter, because readTiles finds each layer by the ID stored in
		// the data.
		int tileLayers = 0;
		for(LayerBase l : layers.values())
		{
			if(l instanceof InteractiveLayer)
			{
				terrain.addLayer(l.getID(), new TerrainLayer(width / tileWidth, height / tileHeight));
				tileLayers++;
			}
		}

		File dataFile = game.files.getSceneDataFile(sceneID);
		try
		{
			// A missing file (IOException), a truncated one (BufferUnderflowException) and a
			// length that moves the position past the end (IllegalArgumentException from position)
			// are all logged. The model is then built with whatever tiles were set before the
			// failure.
			readTiles(game, Files.readAllBytes(dataFile.toPath()), tileLayers, terrain, width / tileWidth);
		}
		catch(IOException | BufferUnderflowException | IllegalArgumentException e)
		{
			log.error("Could not read the tiles of scene " + sceneID + " from " + dataFile + ": " + e, e);
		}

		Map<Integer, ActorInstance> actors = readActors(game, child(root, "actors"));

		Map<Integer, CalleraJointDef> joints = new HashMap<Integer, CalleraJointDef>();
		for(Element e : children(child(root, "joints")))
		{
			// A joint of unknown kind comes back null. A joint is also dropped when either of its
			// actors was left out by readActors, so no joint refers to a missing actor.
			CalleraJointDef j = readJoint(e);
			if(j != null && actors.containsKey(j.actor1) && actors.containsKey(j.actor2))
			{
				joints.put(j.ID, j);
			}
		}

		Map<Integer, Region> regions = new HashMap<Integer, Region>();
		for(Element e : children(child(root, "regions")))
		{
			Region r = readRegion(e, false);
			regions.put(r.getID(), r);
		}

		Map<Integer, TerrainRegion> terrainRegions = new HashMap<Integer, TerrainRegion>();
		for(Element e : children(child(root, "terrainRegions")))
		{
			// readRegion with true always builds a TerrainRegion, so this cast holds.
			TerrainRegion r = (TerrainRegion) readRegion(e, true);
			terrainRegions.put(r.getID(), r);
		}

		Element atlasElement = child(root, "atlases");
		List<Atlas> atlases = new ArrayList<Atlas>();
		if(atlasElement != null)
		{
			// members is a comma list such as "3,7". An empty attribute splits into one blank
			// entry, which is skipped, and IDs the game has no atlas for are dropped.
			for(String id : atlasElement.getAttribute("members").split(","))
			{
				Atlas a = id.isBlank() ? null : game.getAtlas(Integer.parseInt(id.trim()));
				if(a != null)
				{
					atlases.add(a);
				}
			}
		}

		// extwidth and extheight default to the scene's own width and height. retainAtlases is
		// false when there is no atlases element, and the event snippet ID defaults to -1.
		SceneModel model = new SceneModel(game, sceneID, XmlHelper.readString(root, "name", ""), XmlHelper.readString(root, "desc", ""),
			XmlHelper.readString(root, "type", "standard"), width, height, XmlHelper.readInt(root, "depth", 0),
			XmlHelper.readInt(root, "extx", 0), XmlHelper.readInt(root, "exty", 0),
			XmlHelper.readInt(root, "extwidth", width), XmlHelper.readInt(root, "extheight", height),
			tileWidth, tileHeight, XmlHelper.readInt(root, "tiled", 1),
			atlasElement != null && XmlHelper.readBool(atlasElement, "retainAtlases", false),
			actors, joints, regions, terrainRegions, layers, readSnippets(game, child(root, "snippets")), atlases,
			XmlHelper.readFloat(root, "gravx", 0), XmlHelper.readFloat(root, "gravy", 0),
			XmlHelper.readInt(root, "eventsnippetid", -1));
		// The terrain is attached after construction; it already holds the tiles read above.
		model.setTerrain(terrain);
		return model;
	}

	/**
	 * Handles three groups of tags. color-bg and grad-bg become one background layer under the
	 * fixed key -1, so a later one replaces an earlier one. layer becomes an InteractiveLayer,
	 * background becomes a BackgroundLayer, and every other tag is skipped.
	 */
	private static Map<Integer, LayerBase> readLayers(Game game, Element layersElement)
	{
		Map<Integer, LayerBase> layers = new HashMap<Integer, LayerBase>();

		for(Element e : children(layersElement))
		{
			String tag = e.getTagName();

			if(tag.equals("color-bg") || tag.equals("grad-bg"))
			{
				Background b;
				if(tag.equals("grad-bg"))
				{
					b = new GradientBackground(readColor(e, "r1", "g1", "b1"), readColor(e, "r2", "g2", "b2"));
				}
				else if(XmlHelper.readInt(e, "red", -1) < 0)
				{
					b = new ColorBackground(Color.WHITE, true);
				}
				else
				{
					b = new ColorBackground(readColor(e, "red", "green", "blue"), false);
				}
				layers.put(-1, new BackgroundLayer(-1, "", -1, 100, null, 1, 1, true, true, b, false));
				continue;
			}

			if(!tag.equals("layer") && !tag.equals("background"))
			{
				continue;
			}

			int ID = XmlHelper.readInt(e, "id", 0);
			String name = XmlHelper.readString(e, "name", "");
			int order = XmlHelper.readInt(e, "order", 0);
			int opacity = XmlHelper.readInt(e, "opacity", 100);
			BlendMode blendMode = readBlendMode(XmlHelper.readString(e, "blendMode", ""));
			float scrollX = XmlHelper.readFloat(e, "scrollFactorX", 1);
			float scrollY = XmlHelper.readFloat(e, "scrollFactorY", 1);
			boolean visible = XmlHelper.readBool(e, "visible", true);
			boolean locked = XmlHelper.readBool(e, "locked", false);

			if(tag.equals("layer"))
			{
				// The colour is "r,g,b", e.g. "255,0,128", and defaults to black.
				String[] rgb = XmlHelper.readString(e, "color", "0,0,0").split(",");
				Color color = new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
				layers.put(ID, new InteractiveLayer(ID, name, order, opacity, blendMode, scrollX, scrollY, visible, locked, color));
			}
			else
			{
				// rid -1 is what the writer gives a layer without a background resource.
				int rid = XmlHelper.readInt(e, "rid", -1);
				// A rid of -1 keeps the layer with a null background. A rid whose resource is gone
				// drops the layer entirely.
				EditableBackground bg = rid == -1 ? null : game.getResource(EditableBackground.class, rid);
				if(rid != -1 && bg == null)
				{
					log.warn("Leaving out layer " + name + ": background " + rid + " is gone.");
					continue;
				}
				layers.put(ID, new BackgroundLayer(ID, name, order, opacity, blendMode, scrollX, scrollY, visible, locked, bg,
					XmlHelper.readBool(e, "customScrollFactor", false)));
			}
		}

		return layers;
	}

	private static Color readColor(Element e, String r, String g, String b)
	{
		return new Color(XmlHelper.readInt(e, r, 0), XmlHelper.readInt(e, g, 0), XmlHelper.readInt(e, b, 0));
	}

	/**
	 * An empty or unknown key falls back to Normal.
	 */
	private static BlendMode readBlendMode(String key)
	{
		for(BlendMode mode : BlendMode.values())
		{
			if(mode.getKey().equals(key))
			{
				return mode;
			}
		}
		return BlendMode.Normal;
	}

	/**
	 * The tile data: one length (int) per tile layer, then each layer: its ID and z-order (ints)
	 * and its cells, row by row, as runs of 8 bytes (autotile index, tileset ID, tile ID, run
	 * length; shorts). Tileset and tile -1 is an empty run; an autotile index below 0 is an
	 * explicit index i written as -i-1. Cells past the last run are empty.
	 */
	private static void readTiles(Game game, byte[] data, int layerCount, Terrain terrain, int widthInTiles)
	{
		// ByteBuffer is big-endian by default, so the ints and shorts are read in that byte order.
		ByteBuffer buf = ByteBuffer.wrap(data);
		int[] lengths = new int[layerCount];
		for(int i = 0; i < layerCount; i++)
		{
			lengths[i] = buf.getInt();
		}

		Map<Integer, EditableTile> tiles = new HashMap<Integer, EditableTile>();

		for(int i = 0; i < layerCount; i++)
		{
			// end is taken before the ID and z-order are read, so each length covers those 8 bytes
			// as well as the runs.
			int end = buf.position() + lengths[i];
			TerrainLayer layer = terrain.getLayer(buf.getInt());
			buf.getInt(); // the z-order, which the header also holds

			int cell = 0;
			// Fewer than 8 bytes left before end cannot form a run. They are skipped by the
			// position(end) call after the loop.
			while(buf.position() + 8 <= end)
			{
				short autotile = buf.getShort();
				short tilesetID = buf.getShort();
				short tileID = buf.getShort();
				short run = buf.getShort();

				// The pair (-1, -1) marks an empty run. Any other pair is resolved once and
				// cached; a pair whose tile is gone gives null, and that run stays empty.
				EditableTile tile = tilesetID == -1 && tileID == -1 ? null : findTile(game, tiles, tilesetID, tileID);
				boolean explicit = autotile < 0;
				// The explicit-index encoding is reversed here, e.g. autotile -3 gives explicit
				// index 2, while autotile 4 stays index 4 and is not explicit.
				short index = explicit ? (short) (-autotile - 1) : autotile;

				// cell advances for every run, including empty runs and runs whose tile or layer
				// is missing, so later runs still land on the right cells.
				for(int k = 0; k < run; k++, cell++)
				{
					if(tile != null && layer != null && widthInTiles > 0)
					{
						// Cells fill row by row, e.g. with 20 columns, cell 45 becomes column 5,
						// row 2.
						layer.setTileDataAt(cell % widthInTiles, cell / widthInTiles, new TileData(tile, index, explicit));
					}
				}
			}
			buf.position(end);
		}
	}

	private static EditableTile findTile(Game game, Map<Integer, EditableTile> found, int tilesetID, int tileID)
	{
		// The tileset goes in the high 16 bits and the tile in the low 16, e.g. tileset 3, tile 5
		// gives key 0x00030005.
		int key = (tilesetID << 16) | (tileID & 0xFFFF);
		if(!found.containsKey(key))
		{
			EditableTile match = null;
			EditableTileset tileset = game.getResource(EditableTileset.class, tilesetID);
			if(tileset != null)
			{
				// The loop does not stop at a match, so if two tiles share the ID, the last one
				// wins.
				for(EditableTile t : tileset.getTiles())
				{
					if(t.getID() == tileID)
					{
						match = t;
					}
				}
			}
			if(match == null)
			{
				log.warn("Leaving out tile " + tileID + " of tileset " + tilesetID + ": it is gone.");
			}
			// A null result is cached too, so each gone tile is warned about only once per scene.
			found.put(key, match);
		}
		return found.get(key);
	}

	private static Map<Integer, ActorInstance> readActors(Game game, Element actorsElement)
	{
		Map<Integer, ActorInstance> actors = new HashMap<Integer, ActorInstance>();

		for(Element e : children(actorsElement))
		{
			// The id attribute is the actor type. The instance's own ID is aid, and a later actor
			// with the same aid replaces an earlier one.
			int typeID = XmlHelper.readInt(e, "id", -1);
			IActorType type = game.getResource(IActorType.class, typeID);
			if(type == null)
			{
				log.warn("Leaving out actor " + XmlHelper.readString(e, "name", "") + ": actor type " + typeID + " is gone.");
				continue;
			}

			boolean customized = XmlHelper.readBool(e, "c", false);
			ActorInstance a = new ActorInstance(XmlHelper.readInt(e, "aid", 0), XmlHelper.readString(e, "name", ""),
				XmlHelper.readInt(e, "x", 0), XmlHelper.readInt(e, "y", 0), XmlHelper.readInt(e, "z", 0),
				XmlHelper.readInt(e, "order", 0), XmlHelper.readFloat(e, "a", 0), customized,
				XmlHelper.readFloat(e, "sx", 1), XmlHelper.readFloat(e, "sy", 1), type,
				customized ? readSnippets(game, child(e, "snippets")) : new HashMap<Integer, SnippetInstance>());
			actors.put(a.getID(), a);
		}

		return actors;
	}

	/**
	 * The snippets element of the scene or of an actor, as SceneWriter.writeSnippets writes it.
	 */
	private static Map<Integer, SnippetInstance> readSnippets(Game game, Element snippetsElement)
	{
		Map<Integer, SnippetInstance> snippets = new HashMap<Integer, SnippetInstance>();
		// Snippet values are read in the same context that the writer uses, with the
		// attached-snippet flag and the game.
		Map<String, Object> context = Map.of(SceneWriter.ATTACHED_SNIPPET_ATTRIBUTES_CONTEXT, Boolean.TRUE, "GameContext", game);

		for(Element e : children(snippetsElement))
		{
			int ID = XmlHelper.readInt(e, "id", -1);
			Snippet snippet = game.getResource(Snippet.class, ID);
			if(snippet == null)
			{
				log.warn("Leaving out snippet " + ID + ": it is gone.");
				continue;
			}

			SnippetInstance inst = new SnippetInstance(snippet);
			inst.setEnabled(XmlHelper.readBool(e, "enabled", true));

			// Each child is one variable value, matched by the variable ID in its id attribute.
			// Unknown IDs and types that hold no value are skipped.
			for(Element prop : children(e))
			{
				Variable var = snippet.getVariables().get(XmlHelper.readInt(prop, "id", -1));
				// The writer puts "thisactor" in place of the value of Integer.MAX_VALUE, which
				// always means the actor itself.
				if(var == null || !var.getType().holdsValue() || var.getID() == Integer.MAX_VALUE)
				{
					continue;
				}
				// Only variables that have a stored child get a value; any other variables are
				// left as SnippetInstance sets them.
				inst.setValue(var.getID(), AttributeValues.readValueFromXML(prop, "val", var.getType(), context));
			}

			snippets.put(ID, inst);
		}

		return snippets;
	}

	/**
	 * The kind of joint is told by the attributes only it has: damping (stick), torque (hinge) or
	 * force (sliding).
	 */
	private static CalleraJointDef readJoint(Element e)
	{
		CalleraJointDef j;

		if(e.hasAttribute("damping"))
		{
			DistanceJointDef stick = new DistanceJointDef();
			stick.dampingRatio = XmlHelper.readFloat(e, "damping", 0);
			stick.frequencyHz = XmlHelper.readFloat(e, "freq", 0);
			j = stick;
		}
		else if(e.hasAttribute("torque"))
		{
			RevoluteJointDef hinge = new RevoluteJointDef();
			hinge.enableLimit = XmlHelper.readBool(e, "limit", false);
			hinge.enableMotor = XmlHelper.readBool(e, "motor", false);
			hinge.lowerAngle = XmlHelper.readFloat(e, "lower", 0);
			hinge.upperAngle = XmlHelper.readFloat(e, "upper", 0);
			hinge.maxMotorTorque = XmlHelper.readFloat(e, "torque", 0);
			hinge.motorSpeed = XmlHelper.readFloat(e, "speed", 0);
			j = hinge;
		}
		else if(e.hasAttribute("force"))
		{
			PrismaticJointDef slide = new PrismaticJointDef();
			slide.enableLimit = XmlHelper.readBool(e, "limit", false);
			slide.enableMotor = XmlHelper.readBool(e, "motor", false);
			slide.lowerTranslation = XmlHelper.readFloat(e, "lower", 0);
			slide.upperTranslation = XmlHelper.readFloat(e, "upper", 0);
			slide.maxMotorForce = XmlHelper.readFloat(e, "force", 0);
			slide.motorSpeed = XmlHelper.readFloat(e, "speed", 0);
			// The sliding axis defaults to (1, 0).
			slide.localAxis1 = new Vec2(XmlHelper.readFloat(e, "x", 1), XmlHelper.readFloat(e, "y", 0));
			j = slide;
		}
		else
		{
			log.warn("Leaving out joint of unknown kind: " + e.getTagName());
			return null;
		}

		// These fields are shared by every kind and are set after the kind-specific ones. An actor
		// reference without a1 or a2 defaults to -1.
		j.ID = XmlHelper.readInt(e, "id", 0);
		j.name = XmlHelper.readString(e, "name", "");
		j.actor1 = XmlHelper.readInt(e, "a1", -1);
		j.actor2 = XmlHelper.readInt(e, "a2", -1);
		j.collideConnected = XmlHelper.readBool(e, "collide", false);
		return j;
	}

	private static Region readRegion(Element e, boolean terrain)
	{
		// Any type other than circle is read as a polygon, with box as the default.
		String type = XmlHelper.readString(e, "type", "box");
		ShapeDef shape;
		float w, h;

		if(type.equals("circle"))
		{
			CircleDef circle = new CircleDef();
			circle.radius = XmlHelper.readFloat(e, "rad", 0);
			// A circle's box is its diameter, e.g. radius 16 gives w and h of 32.
			w = h = circle.radius * 2;
			shape = circle;
		}
		else
		{
			PolygonDef poly = new PolygonDef();
			// "count,x1,y1,x2,y2,..."
			String[] pts = e.getAttribute("pts").split(",");
			// An empty pts attribute gives a count of 0 and no vertices. As an example,
			// "3,0,0,10,0,0,10" gives the three vertices (0,0), (10,0) and (0,10).
			int count = pts[0].isBlank() ? 0 : Integer.parseInt(pts[0].trim());
			for(int i = 0; i < count; i++)
			{
				poly.addVertex(new Vec2(Float.parseFloat(pts[1 + 2 * i]), Float.parseFloat(pts[2 + 2 * i])));
			}
			w = XmlHelper.readFloat(e, "w", 0);
			h = XmlHelper.readFloat(e, "h", 0);
			shape = poly;
		}

		int ID = XmlHelper.readInt(e, "id", 0);
		String name = XmlHelper.readString(e, "name", "");
		Color color = readColor(e, "r", "g", "b");
		float x = XmlHelper.readFloat(e, "x", 0);
		float y = XmlHelper.readFloat(e, "y", 0);

		return terrain
			? new TerrainRegion(ID, name, type, shape, color, x, y, w, h, XmlHelper.readInt(e, "group", 0))
			: new Region(ID, name, type, shape, color, x, y, w, h);
	}

	/**
	 * The last child element with the tag, or null. (SceneWriter.overwriteAtlases may leave an
	 * older atlases element before the newest one.)
	 */
	private static Element child(Element parent, String tag)
	{
		Element found = null;
		for(Element e : children(parent))
		{
			if(e.getTagName().equals(tag))
			{
				found = e;
			}
		}
		return found;
	}

	/**
	 * The child elements in order; none for a null parent.
	 */
	private static List<Element> children(Element parent)
	{
		List<Element> list = new ArrayList<Element>();
		if(parent != null)
		{
			for(Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if(n instanceof Element e)
				{
					list.add(e);
				}
			}
		}
		return list;
	}
}
