/*
 * Builds two MBS documents with MbsWriter and saves each one. writeGame fills one MbsGame root
 * with the game's settings, attributes, actor groups, collision pairs, controls, tile shapes,
 * autotile formats and atlases. writeResources lists the resources of the shared ID space. The
 * public write always saves the game document and saves the resources only when asked. Both
 * documents go through the private write, which makes the parent folders, prepares the writer and
 * wraps runtime failures. Each MbsList is created with the count of the items then added to it, so
 * a filter has to run before its list is created.
 */
package callera.sw.core.lib.game;

import java.io.File;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import callera.core.lib.ProjectLocations;
import callera.core.lib.resource.Resource;
import callera.engine.mbs.Typedefs;
import callera.engine.mbs.game.MbsActorGroup;
import callera.engine.mbs.game.MbsAtlas;
import callera.engine.mbs.game.MbsAutotileFormat;
import callera.engine.mbs.game.MbsCollisionGroup;
import callera.engine.mbs.game.MbsControl;
import callera.engine.mbs.game.MbsGame;
import callera.engine.mbs.game.MbsGameAttribute;
import callera.engine.mbs.res.MbsShape;
import callera.sw.core.lib.actorgroup.ActorGroup;
import callera.sw.core.lib.atlas.Atlas;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.input.IControl;
import callera.sw.core.lib.resource.MbsIOHelper;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.shapes.ShapeEntry;
import callera.sw.core.lib.tileset.AutotileFormat;
import mbs.core.MbsKind;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes the game data the engine reads: game.mbs (settings, attributes, groups, controls, tile
 * shapes, autotile formats and atlases) in the game's OpenFL project, and the resources as
 * resources/data.mbs in the MBS cache.
 */
public final class GameFileWriterMbs
{
	private GameFileWriterMbs() {}

	/**
	 * @param withResources also write resources/data.mbs
	 */
	public static void write(boolean withResources, Game game) throws MbsSerializationException
	{
		// GameLocations resolves GAME_EXPORT_OPENFL into the workspace's generated games, not into
		// the game folder.
		write(writeGame(game), game.getFile(GameLocations.GAME_EXPORT_OPENFL, "game.mbs"));
		if(withResources)
		{
			write(writeResources(game), game.getFile(ProjectLocations.CACHE, "mbs", "resources", "data.mbs"));
		}
	}

	private static void write(MbsWriter writer, File out) throws MbsSerializationException
	{
		try
		{
			// The target folder in the OpenFL project or the MBS cache may not exist yet, so its
			// folders are made before prepareForOutput and writeToFile.
			out.getParentFile().mkdirs();
			writer.prepareForOutput();
			writer.writeToFile(out);
		}
		catch(IllegalStateException | IllegalArgumentException | UncheckedIOException e)
		{
			// Only these three runtime exception types are wrapped, keeping the cause;
			// MasterWriter.save logs an MbsSerializationException and does not fail the save.
			throw new MbsSerializationException("Could not write " + out + ": " + e.getMessage(), e);
		}
	}

	private static MbsWriter writeResources(Game game) throws MbsSerializationException
	{
		MbsWriter writer = new MbsWriter(Typedefs.instance, false);
		// Resources that MbsIOHelper cannot write are dropped first, so the size given to
		// allocateNew counts only the ones added in the loop.
		List<Resource> resources = game.getResources(SWResourceBuckets.RESOURCE_IDS).stream().filter(MbsIOHelper::canWrite).toList();
		MbsList<Object> list = new MbsList<>(writer, MbsKind.DYNAMIC);
		list.allocateNew(resources.size());
		for(Resource r : resources)
		{
			list.add(MbsIOHelper.write(writer, game, r));
		}
		writer.setRoot(list);
		return writer;
	}

	private static MbsWriter writeGame(Game game) throws MbsSerializationException
	{
		MbsWriter writer = new MbsWriter(Typedefs.instance, false);
		MbsGame g = new MbsGame(writer);
		g.setName(game.getName());
		g.setWidth(game.getScreenWidth());
		g.setHeight(game.getScreenHeight());
		g.setDefaultSceneID(game.getDefaultScene());
		g.setPhysicsMode(game.physicsMode);

		Map<String, Object> context = Map.of("GameContext", game);
		// The TreeMap copy writes attributes by ascending ID, so the same game always gives the
		// same order; IDs 5, 1, 3 come out as 1, 3, 5. Shapes, autotile formats and atlases are
		// ordered the same way.
		Map<Integer, GameAttribute> attributes = new TreeMap<>(game.getAttributes());
		MbsList<MbsGameAttribute> atts = g.createAttributes(attributes.size());
		for(GameAttribute a : attributes.values())
		{
			MbsGameAttribute ma = atts.getNextObject();
			ma.setId(a.getID());
			ma.setName(a.getName());
			ma.setType(a.getType().getTag());
			// The value is first passed through the type's verifiedValue before it is converted. A
			// type that holds no value gets a null value, but its ID, name and tag are still
			// written.
			Object value = a.getType().value().verifiedValue(a.getValue());
			ma.setValue(a.getType().holdsValue() ? a.getType().mbs().createMbsObject(writer, value, context) : null);
		}

		// Groups are sorted by ID and the default group is left out.
		List<ActorGroup> groups = new TreeMap<>(game.getActorGroups()).values().stream().filter(ag -> !ag.isDefault()).toList();
		MbsList<MbsActorGroup> mgroups = g.createGroups(groups.size());
		for(ActorGroup ag : groups)
		{
			MbsActorGroup mg = mgroups.getNextObject();
			mg.setId(ag.getID());
			mg.setName(ag.getName());
		}

		// A pair is written only when both of its group IDs are keys of getActorGroups, so a pair
		// that names a missing group is skipped.
		List<CollisionGroup> pairs = game.getCollisionGroups().stream()
			.filter(cg -> game.getActorGroups().containsKey(cg.getGroup1()) && game.getActorGroups().containsKey(cg.getGroup2())).toList();
		MbsList<MbsCollisionGroup> mpairs = g.createCollisionGroups(pairs.size());
		for(CollisionGroup cg : pairs)
		{
			MbsCollisionGroup mc = mpairs.getNextObject();
			mc.setGroup1(cg.getGroup1());
			mc.setGroup2(cg.getGroup2());
		}

		List<IControl> controls = game.getResources(IControl.class);
		MbsList<MbsControl> mcontrols = g.createControls(controls.size());
		for(IControl c : controls)
		{
			MbsControl mc = mcontrols.getNextObject();
			mc.setId(c.getID());
			mc.setName(c.getName());
			MbsList<Integer> keys = mc.createKeys(c.getKeys().size());
			c.getKeys().forEach(keys::add);
		}

		Map<Integer, ShapeEntry> shapes = new TreeMap<>(game.getShapeMap());
		MbsList<MbsShape> mshapes = g.createShapes(shapes.size());
		for(ShapeEntry s : shapes.values())
		{
			s.toMbs(mshapes.getNextObject());
		}

		Map<Integer, AutotileFormat> formats = new TreeMap<>(game.getAutotileFormats());
		MbsList<MbsAutotileFormat> mformats = g.createAutotileFormats(formats.size());
		for(AutotileFormat f : formats.values())
		{
			MbsAutotileFormat mf = mformats.getNextObject();
			mf.setId(f.id);
			mf.setName(f.name);
			mf.setAcross(f.tilesAcross);
			mf.setDown(f.tilesDown);
			// The list is sized autotileArrayLength * 8 and takes the x and then the y of each
			// point of each animCorners entry, in order.
			MbsList<Integer> corners = mf.createCorners(f.autotileArrayLength * 8);
			for(AutotileFormat.Corners c : f.animCorners)
			{
				for(java.awt.Point p : c.points())
				{
					corners.add(p.x);
					corners.add(p.y);
				}
			}
			// animIndex is written unchanged, one entry each, as the format's flags.
			MbsList<Integer> flags = mf.createFlags(f.animIndex.length);
			for(int index : f.animIndex)
			{
				flags.add(index);
			}
		}

		Map<Integer, Atlas> atlases = new TreeMap<>(game.getAtlases());
		MbsList<MbsAtlas> matlases = g.createAtlases(atlases.size());
		for(Atlas a : atlases.values())
		{
			MbsAtlas ma = matlases.getNextObject();
			ma.setId(a.getAtlasID());
			ma.setName(a.getName());
			ma.setAllScenes(a.isEveryScene());
			// Every atlas scans all atlas resources and keeps those with its atlas ID; members are
			// written by their resource IDs.
			List<AtlasResource> members = game.getAllAtlasResources().stream().filter(r -> r.getAtlasID() == a.getAtlasID()).toList();
			MbsList<Integer> ids = ma.createMembers(members.size());
			members.forEach(r -> ids.add(((Resource) r).getID()));
		}

		writer.setRoot(g);
		return writer;
	}
}
