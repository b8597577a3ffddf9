package callera.sw.core.util;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import callera.core.io.FileHelper;
import callera.core.lib.code.snippet.Snippet;
import callera.core.lib.resource.Resource;
import callera.sw.core.lib.animation.EditableAnimation;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.tileset.EditableTile;
import callera.sw.core.lib.tileset.EditableTileset;

/**
 * Removes the files a game no longer uses.
 */
public final class GameCrusher
{
	private static final Logger log = Logger.getLogger(GameCrusher.class);

	/**
	 * A file named after a resource: its ID, the number of one of its parts (a sprite's
	 * animation, a background's frame, a tileset's tile), a scale suffix and the extension, such
	 * as "12.mp3", "4-0.png" or "4-0@2x.png".
	 */
	private static final Pattern RESOURCE_FILE = Pattern.compile("(\\d+)(?:-(\\d+))?(?:@[\\d.]+x)?\\.[^.]+");

	private GameCrusher()
	{
	}

	/**
	 * Deletes, from the game folder, the files of what the game (as it is now, saved or not) no
	 * longer has: in resources/, the files of resources that are gone and of parts their resource
	 * no longer has; in scenes/, the files of scenes that are gone; in snippets/, the sources
	 * (.design, .hx, .as) of behaviors that are gone. Every other file stays.
	 */
	public static void crushGame(Game game)
	{
		// The parts of each resource that has parts with files of their own; null for none.
		Map<Integer, Set<Integer>> resources = new HashMap<>();
		for(Resource r : game.getResources(SWResourceBuckets.RESOURCE_IDS))
		{
			Set<Integer> parts = null;
			if(r instanceof EditableSprite s)
			{
				parts = new HashSet<>();
				for(EditableAnimation a : s.getAnimations())
				{
					parts.add(a.getID());
				}
			}
			else if(r instanceof EditableBackground b)
			{
				parts = new HashSet<>();
				for(int i = 0; i < b.getAnimation().getNumFrames(); i++)
				{
					parts.add(i);
				}
			}
			else if(r instanceof EditableTileset t)
			{
				parts = new HashSet<>();
				for(EditableTile tile : t.getTiles())
				{
					parts.add(tile.getID());
				}
			}
			resources.put(r.getID(), parts);
		}

		for(File f : list(game.getFile("resources")))
		{
			Matcher m = RESOURCE_FILE.matcher(f.getName());
			if(!m.matches())
			{
				continue;
			}
			int id = Integer.parseInt(m.group(1));
			Set<Integer> parts = resources.get(id);
			if(!resources.containsKey(id) || (m.group(2) != null && parts != null && !parts.contains(Integer.parseInt(m.group(2)))))
			{
				delete(f);
			}
		}

		Set<Integer> scenes = new HashSet<>();
		for(SceneModel s : game.getResources(SceneModel.class))
		{
			scenes.add(s.getID());
		}
		for(File f : list(game.getFile("scenes")))
		{
			Matcher m = RESOURCE_FILE.matcher(f.getName());
			if(m.matches() && m.group(2) == null && !scenes.contains(Integer.parseInt(m.group(1))))
			{
				delete(f);
			}
		}

		Set<String> snippets = new HashSet<>();
		for(Snippet s : game.getResources(Snippet.class))
		{
			snippets.add(s.getClassName());
		}
		for(File f : list(game.getFile("snippets")))
		{
			if(FilenameUtils.isExtension(f.getName(), "design", "hx", "as") && !snippets.contains(FilenameUtils.getBaseName(f.getName())))
			{
				delete(f);
			}
		}
	}

	private static File[] list(File folder)
	{
		File[] files = folder.listFiles(File::isFile);
		return files == null ? new File[0] : files;
	}

	private static void delete(File f)
	{
		log.info("Removing unused file " + f);
		FileHelper.delete(f);
	}
}
