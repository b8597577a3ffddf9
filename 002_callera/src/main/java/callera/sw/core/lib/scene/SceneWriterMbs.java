/*
 * Writes the engine's MBS copy of a scene header. The write method fills an MbsScene in a fixed
 * sequence: scalar fields, the colour background, layers, joints, regions, terrain regions,
 * actors, scene snippets, terrain polygons from game.sceneTileCombiner, and atlases. Only then
 * does it set the root and write the file. Each MbsList is created with its element count before
 * getNextObject fills it, so that count must equal the number of objects actually filled. For
 * snippets, countSnippets and writeSnippets share the filter in written to keep the two equal.
 */
package callera.sw.core.lib.scene;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mbs.io.MbsList;
import mbs.io.MbsWriter;

import org.jbox2d.collision.CircleDef;
import org.jbox2d.collision.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.PrismaticJointDef;
import org.jbox2d.dynamics.joints.RevoluteJointDef;
import org.phys2d.BaseShape;
import org.phys2d.IPoly;

import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.code.snippet.SnippetInstance;
import callera.core.lib.code.snippet.Variable;
import callera.core.util.gfx.BlendMode;
import callera.engine.mbs.Typedefs;
import callera.engine.mbs.scene.MbsActorInstance;
import callera.engine.mbs.scene.MbsColorBackground;
import callera.engine.mbs.scene.MbsJoint;
import callera.engine.mbs.scene.MbsLayer;
import callera.engine.mbs.scene.MbsPolygon;
import callera.engine.mbs.scene.MbsRegion;
import callera.engine.mbs.scene.MbsScene;
import callera.engine.mbs.scene.MbsSnippet;
import callera.sw.core.lib.actor.ActorInstance;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.joints.CalleraJointDef;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.scene.background.Background;
import callera.sw.core.lib.scene.background.ColorBackground;
import callera.sw.core.lib.scene.background.GradientBackground;
import callera.sw.core.lib.snippet.SWSnippetType;

/**
 * Writes a scene's header in MBS form for the engine (the cache's mbs/scenes/ID.mbs), with the
 * same content and rules as SceneWriter's XML header.
 */
public final class SceneWriterMbs
{
	/**
	 * Only static methods are used, so no instance is ever made.
	 */
	private SceneWriterMbs() {}

	public static void write(SceneModel model, Game game) throws MbsSerializationException
	{
		File out = game.files.getSceneMbsFile(model.getID());
		// The cache directory may not exist yet, so it is created before anything is written.
		out.getParentFile().mkdirs();
		// A failed write must not leave the old file behind.
		out.delete();

		MbsWriter writer = new MbsWriter(Typedefs.instance, false);
		MbsScene scene = new MbsScene(writer);

		scene.setId(model.getID());
		scene.setName(model.getName());
		scene.setDescription(model.getDescription());
		// The type is always written as standard, whatever the model holds.
		scene.setType("standard");
		// The format tag is the same CURRENT_FORMAT that SceneReader compares headers against.
		scene.setFormat(SceneReader.CURRENT_FORMAT.toString());
		scene.setWidth(model.getWidth());
		scene.setHeight(model.getHeight());
		scene.setDepth(model.getDepth());
		scene.setExtX(model.getExtX());
		scene.setExtY(model.getExtY());
		scene.setExtWidth(model.getExtWidth());
		scene.setExtHeight(model.getExtHeight());
		scene.setTileWidth(model.getTileWidth());
		scene.setTileHeight(model.getTileHeight());
		scene.setTileDepth(model.getTileDepth());
		scene.setGravityX(model.getXGravity());
		scene.setGravityY(model.getYGravity());
		scene.setEventSnippetID(model.getEventSnippetID());

		// Only a colour or gradient background is attached; for any other kind, the scene gets no
		// colour background.
		writeBackground(writer, scene, model.getColorBackground());
		writeLayers(scene, model);

		// The list is sized from the joint count, then filled with exactly one object per joint.
		MbsList<MbsJoint> joints = scene.createJoints(model.getJoints().size());
		for(CalleraJointDef j : model.getJoints())
		{
			writeJoint(joints.getNextObject(), j);
		}

		MbsList<MbsRegion> regions = scene.createRegions(model.getRegions().size());
		for(Region r : model.getRegions())
		{
			// Plain regions have no group and get -1; terrain regions below carry their own group
			// ID.
			writeRegion(regions.getNextObject(), r, -1);
		}

		MbsList<MbsRegion> terrainRegions = scene.createTerrainRegions(model.getTerrainRegions().size());
		for(TerrainRegion r : model.getTerrainRegions())
		{
			writeRegion(terrainRegions.getNextObject(), r, r.getGroupID());
		}

		MbsList<MbsActorInstance> actors = scene.createActors(model.getActors().size());
		for(ActorInstance a : model.getActors())
		{
			MbsActorInstance ref = actors.getNextObject();
			ref.setId(a.getID());
			ref.setName(a.getName());
			ref.setX(a.getX());
			ref.setY(a.getY());
			ref.setLayerID(a.getLayerID());
			ref.setOrder(a.getOrderInLayer());
			ref.setAngle(a.getAngle());
			ref.setCustomized(a.isCustomized());
			ref.setScaleX(a.getScaleX());
			ref.setScaleY(a.getScaleY());
			// As in the XML header, an actor without a type is written in group 3.
			ref.setGroupID(a.getActorType() != null ? a.getActorType().getGroupID() : 3);
			ref.setActorTypeID(a.getActorTypeID());

			if(a.isCustomized())
			{
				// The list is sized with countSnippets using the same type, so its size matches
				// the entries writeSnippets fills.
				writeSnippets(ref.createSnippets(countSnippets(a.getSnippets(), game, SWSnippetType.ACTOR)), a.getSnippets(), game, SWSnippetType.ACTOR);
			}
		}

		writeSnippets(scene.createSnippets(countSnippets(model.getSnippets(), game, SWSnippetType.SCENE)), model.getSnippets(), game, SWSnippetType.SCENE);

		// processScene returns new polygons in scene pixels: merged rectangles for tiles that fill
		// the whole cell, and single outlines for other tile shapes.
		List<BaseShape> shapes = game.sceneTileCombiner.processScene(model);
		MbsList<MbsPolygon> terrain = scene.createTerrain(shapes.size());
		for(BaseShape b : shapes)
		{
			// processScene only builds its own Polygon class, which implements IPoly, so this cast
			// holds.
			IPoly p = (IPoly) b;
			Vec2 min = SceneWriter.getMinXY(p);
			Vec2[] v = p.getVertices();
			MbsPolygon poly = terrain.getNextObject();
			// Each polygon is stored as an origin taken from SceneWriter.getMinXY, plus points
			// relative to it. For example, with origin (64,32), the vertex (96,64) is written as
			// (32,32).
			poly.setX(min.x);
			poly.setY(min.y);
			MbsList<Float> points = poly.createPoints(v.length * 2);
			for(Vec2 point : v)
			{
				points.add(point.x - min.x);
				points.add(point.y - min.y);
			}
		}

		scene.setRetainAtlases(model.isRetainsAtlases());
		MbsList<Integer> atlases = scene.createAtlases(model.getAtlases().size());
		for(Atlas a : model.getAtlases())
		{
			// Only the atlas IDs are written; the engine resolves them itself.
			atlases.add(a.getAtlasID());
		}

		// The root is set and prepared only after every list is filled, then written to the file
		// that was deleted above.
		writer.setRoot(scene);
		writer.prepareForOutput();
		writer.writeToFile(out);
	}

	private static void writeBackground(MbsWriter writer, MbsScene scene, Background color)
	{
		MbsColorBackground bg = new MbsColorBackground(writer);

		// An empty colour background is written as -1 in all three channels, which SceneReader
		// reads back as the empty background.
		if(color instanceof ColorBackground cb)
		{
			bg.setType("color");
			bg.setR1(cb.isEmpty() ? -1 : cb.getRed());
			bg.setG1(cb.isEmpty() ? -1 : cb.getGreen());
			bg.setB1(cb.isEmpty() ? -1 : cb.getBlue());
		}
		else if(color instanceof GradientBackground gb)
		{
			bg.setType("gradient");
			bg.setR1(gb.getR1());
			bg.setG1(gb.getG1());
			bg.setB1(gb.getB1());
			bg.setR2(gb.getR2());
			bg.setG2(gb.getG2());
			bg.setB2(gb.getB2());
		}
		else
		{
			return;
		}

		scene.setColorBackground(bg);
	}

	/**
	 * Numbers the layers as the XML header does: from layers.size() - 2 down, bottom layer first,
	 * leaving out the colour and gradient backgrounds.
	 */
	private static void writeLayers(MbsScene scene, SceneModel model)
	{
		List<LayerBase> written = new ArrayList<LayerBase>();
		for(LayerBase l : model.getReverseSortedLayers())
		{
			// Colour and gradient background layers are left out here, because writeBackground
			// already carries them.
			if(!(l instanceof BackgroundLayer b) || !(b.getBackground() instanceof ColorBackground || b.getBackground() instanceof GradientBackground))
			{
				written.add(l);
			}
		}

		// Numbering starts at layers.size() - 2 and drops by one per written layer. For example,
		// five layers including one colour background give the four written layers orders 3, 2, 1
		// and 0.
		int order = model.getLayers().size() - 2;
		MbsList<MbsLayer> layers = scene.createLayers(written.size());

		for(LayerBase l : written)
		{
			MbsLayer e = layers.getNextObject();
			e.setType(l instanceof InteractiveLayer ? "layer" : "background");
			e.setId(l.getID());
			e.setName(l.getName());
			e.setOrder(order--);
			e.setOpacity(l.getOpacity());
			// A layer without a blend mode is written as Normal, the same fallback SceneReader
			// uses for an unknown key.
			e.setBlendMode(l.getBlendMode() == null ? BlendMode.Normal.getKey() : l.getBlendMode().getKey());
			e.setScrollFactorX(l.getScrollFactorX());
			e.setScrollFactorY(l.getScrollFactorY());
			e.setVisible(l.isVisible());
			e.setLocked(l.isLocked());

			if(l instanceof InteractiveLayer il)
			{
				// The mask keeps the 24 RGB bits and drops alpha, e.g. opaque red 0xFFFF0000
				// becomes 0xFF0000.
				e.setColor(il.getHandleColor().getRGB() & 0xFFFFFF);
			}
			else if(l instanceof BackgroundLayer bl)
			{
				// Any background that is not an EditableBackground is written as -1, which
				// SceneReader reads as a layer with no resource.
				e.setResourceID(bl.getBackground() instanceof EditableBackground bg ? bg.getID() : -1);
				e.setCustomScrollFactor(bl.isCustomScrollFactor());
			}
		}
	}

	private static void writeJoint(MbsJoint e, CalleraJointDef j)
	{
		// The common fields come first. Each kind-specific block below applies only to its
		// matching joint class.
		e.setType(j.type.name());
		e.setId(j.ID);
		e.setName(j.name);
		e.setActor1(j.actor1);
		e.setActor2(j.actor2);
		e.setCollide(j.collideConnected);

		if(j instanceof DistanceJointDef stick)
		{
			e.setDamping(stick.dampingRatio);
			e.setFrequency(stick.frequencyHz);
		}

		if(j instanceof RevoluteJointDef hinge)
		{
			e.setLimit(hinge.enableLimit);
			e.setMotor(hinge.enableMotor);
			e.setLower(hinge.lowerAngle);
			e.setUpper(hinge.upperAngle);
			e.setTorque(hinge.maxMotorTorque);
			e.setSpeed(hinge.motorSpeed);
		}

		if(j instanceof PrismaticJointDef slide)
		{
			e.setLimit(slide.enableLimit);
			e.setMotor(slide.enableMotor);
			e.setLower(slide.lowerTranslation);
			e.setUpper(slide.upperTranslation);
			e.setForce(slide.maxMotorForce);
			e.setSpeed(slide.motorSpeed);
			e.setAxisX(slide.localAxis1.x);
			e.setAxisY(slide.localAxis1.y);
		}
	}

	private static void writeRegion(MbsRegion e, Region r, int group)
	{
		e.setId(r.getID());
		e.setName(r.getName());
		e.setX(r.getX());
		e.setY(r.getY());
		e.setColor(r.getColor().getRGB() & 0xFFFFFF);
		e.setGroup(group);

		// Circles store only their radius. Every other shape is cast to PolygonDef, and its
		// vertices are flattened as x1, y1, x2, y2 and so on.
		if(r.getShape() instanceof CircleDef c)
		{
			e.setType("circle");
			e.setRadius(c.radius);
		}
		else
		{
			e.setType(r.getType());
			e.setWidth(r.getWidth());
			e.setHeight(r.getHeight());
			Vec2[] v = ((PolygonDef) r.getShape()).getVertexArray();
			MbsList<Float> points = e.createPoints(v.length * 2);
			for(Vec2 point : v)
			{
				points.add(point.x);
				points.add(point.y);
			}
		}
	}

	/**
	 * Whether SceneWriter.writeSnippets writes the entry: its snippet exists in the game and is of
	 * the type.
	 */
	private static boolean written(SnippetInstance snip, Game game, Snippet.SnippetType type)
	{
		return snip != null && snip.getSnippet() != null && game.getResource(Snippet.class, snip.getSnippet().getID()) != null
			&& snip.getSnippet().getType() == type;
	}

	/**
	 * This must count exactly the entries writeSnippets will fill, so it uses the same filter in
	 * written.
	 */
	private static int countSnippets(Map<Integer, SnippetInstance> snips, Game game, Snippet.SnippetType type)
	{
		return (int) snips.values().stream().filter(s -> written(s, game, type)).count();
	}

	private static void writeSnippets(MbsList<MbsSnippet> list, Map<Integer, SnippetInstance> snips, Game game, Snippet.SnippetType type)
		throws MbsSerializationException
	{
		Map<String, Object> context = Map.of(SceneWriter.ATTACHED_SNIPPET_ATTRIBUTES_CONTEXT, Boolean.TRUE, "GameContext", game);

		for(Map.Entry<Integer, SnippetInstance> entry : snips.entrySet())
		{
			SnippetInstance snip = entry.getValue();
			if(!written(snip, game, type))
			{
				continue;
			}

			MbsSnippet s = list.getNextObject();
			// The ID written is the map key, which is the key SceneReader.readSnippets uses for
			// the instance it reads back.
			s.setId(entry.getKey());
			s.setEnabled(snip.isEnabled());

			// Types that hold no value map to null; Integer.MAX_VALUE is the actor itself.
			Map<String, Object> properties = new LinkedHashMap<String, Object>();
			// Every variable gets a property entry, so the engine sees the full set of variable
			// IDs in the snippet's own order.
			for(Variable var : snip.getSnippet().getVariables().values())
			{
				Object value = null;
				// This is the mirror of SceneReader.readSnippets, which skips the
				// Integer.MAX_VALUE variable when reading.
				if(var.getType().holdsValue() && var.getID() == Integer.MAX_VALUE)
				{
					value = "thisactor";
				}
				else if(var.getType().holdsValue())
				{
					// The stored value is first passed through the type's verifiedValue, then
					// turned into an MBS object in the same context the reader uses.
					Object obj = var.getType().value().verifiedValue(snip.getValues().get(var.getID()));
					value = var.getType().mbs().createMbsObject(s.getMbs(), obj, context);
				}
				properties.put(String.valueOf(var.getID()), value);
			}
			s.setProperties(properties);
		}
	}
}
