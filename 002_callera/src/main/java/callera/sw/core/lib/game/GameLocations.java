package callera.sw.core.lib.game;

import java.io.File;
import java.nio.file.Path;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.lib.ProjectLocations;
import callera.core.lib.resource.EditableResource;

/**
 * The files of a game: game.xml, resources/, scenes/, snippets/ and the caches, all under the
 * game's folder, and the OpenFL project the builds generate for it in the workspace.
 */
public class GameLocations extends ProjectLocations
{
	/**
	 * The OpenFL project of the game, under the workspace's generated games, not the game folder.
	 */
	public static final Location GAME_EXPORT_OPENFL = new Location();

	/**
	 * The file a build leaves in its folder to tell what it made.
	 */
	private static final String BUILD_RECORD = "build-record.xml";

	protected GameLocations(Path root)
	{
		super(root);
	}

	public static GameLocations fromGamePath(String gameFolder)
	{
		return new GameLocations(Path.of(gameFolder));
	}

	@Override
	public File getFile(Location location, String... path)
	{
		if(location != GAME_EXPORT_OPENFL)
		{
			return super.getFile(location, path);
		}
		Path p = Path.of(LocationProvider.DefaultLocations.getLocation(Locations.WS_OPENFL_GAMES), getFile().getName());
		for(String s : path)
		{
			p = p.resolve(s);
		}
		return p.toFile();
	}

	/**
	 * The tile data of a scene, scenes/ID.scn.
	 */
	public File getSceneDataFile(int sceneID)
	{
		return getFile("scenes", sceneID + ".scn");
	}

	/**
	 * The header of a scene (its layers, actors and settings), scenes/ID.xml.
	 */
	public File getSceneHeaderFile(int sceneID)
	{
		return getFile("scenes", sceneID + ".xml");
	}

	/**
	 * The scene as the engine reads it, in the MBS cache.
	 */
	public File getSceneMbsFile(int sceneID)
	{
		return getFile(CACHE, "mbs", "scenes", sceneID + ".mbs");
	}

	/**
	 * The scene's picture in the game center, scenes/ID.png.
	 */
	public File getSceneThumbFile(int sceneID)
	{
		return getFile("scenes", sceneID + ".png");
	}

	/**
	 * The record in the build folder a running game names.
	 */
	public File getBuildRecord(String buildPath)
	{
		return new File(buildPath, BUILD_RECORD);
	}

	/**
	 * The file of a resource named by its ID and the given ending, as "resources/12@2x.png".
	 *
	 * @param cache the copy in the game's cache instead of the resources folder
	 * @param relative the path relative to the game folder instead of the full path
	 */
	public String getResourceLocation(EditableResource r, String ending, boolean cache, boolean relative)
	{
		File f = cache ? getFile(CACHE, "resources", r.getID() + ending) : getFile("resources", r.getID() + ending);
		return relative ? getFile().toPath().relativize(f.toPath()).toString() : f.getPath();
	}
}
