package callera.sw.core.lib.game;

import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.SWC;
import callera.core.api.tasks.Task;
import callera.core.io.FileHelper;
import callera.core.lib.io.IOHelper;
import callera.core.lib.resource.EditableResource;
import callera.core.lib.resource.Resource;
import callera.sw.core.Session;
import callera.sw.core.gamesession.controller.GameInterfaceServer;
import callera.sw.core.gamesession.controller.ResourcePackager;
import callera.sw.core.lib.background.BackgroundWriter;
import callera.sw.core.lib.background.EditableBackground;
import callera.sw.core.lib.font.EditableFont;
import callera.sw.core.lib.font.FontWriter;
import callera.sw.core.lib.resource.MbsSerializationException;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceBuckets;
import callera.sw.core.lib.scene.SceneModel;
import callera.sw.core.lib.scene.SceneWriter;
import callera.sw.core.lib.scene.ScenesWriter;
import callera.sw.core.lib.snippet.SnippetsWriter;
import callera.sw.core.lib.sound.ISoundClip;
import callera.sw.core.lib.sound.SoundWriter;
import callera.sw.core.lib.sprite.EditableSprite;
import callera.sw.core.lib.sprite.SpriteWriter;
import callera.sw.core.lib.tileset.EditableTileset;
import callera.sw.core.lib.tileset.TilesetWriter;

/**
 * Saves a whole game: the pictures and sounds of changed resources, resources/data.xml, the
 * scenes and their list, the behaviors, game.xml and the MBS data the engine reads. While Update
 * the Running Game is on and a game is connected, the pictures and sounds written are sent to it,
 * as the scenes are.
 */
public final class MasterWriter
{
	private MasterWriter() {}

	private static final Logger log = Logger.getLogger(MasterWriter.class);

	/**
	 * A resource whose files cannot be written fails the task; so does data.xml.
	 *
	 * @param openResources the resources open in editors, whose files are written even when not
	 *   marked as changed
	 */
	public static void save(Task task, Set<EditableResource> openResources, Game game)
	{
		game.removeDeletedResources();
		boolean send = Session.instance().isGCIAutoupdateEnabled() && SWC.get(GameInterfaceServer.class) instanceof GameInterfaceServer server
			&& !server.getGCIClients().isEmpty();

		for(Resource r : game.getResources(SWResourceBuckets.RESOURCE_IDS))
		{
			if(r instanceof SWEditableResource res && (res.mustWrite() || openResources.contains(res)))
			{
				try
				{
					writeFiles(res, send);
				}
				catch(IOException e)
				{
					throw task.failWithError("Could not save " + res.getName() + ".", e.getMessage(), e);
				}
				res.markDiskAsClean();
			}
		}

		try
		{
			writeResourceData(game);
		}
		catch(IOException e)
		{
			throw task.failWithError("Could not save the resources of " + game.getName() + ".", e.getMessage(), e);
		}

		// Every scene, since deleting a resource changes closed scenes too (SceneModel.resourceDeleted).
		for(SceneModel scene : game.getResources(SceneModel.class))
		{
			SceneWriter.write(scene, game);
		}
		ScenesWriter.write(game);
		SnippetsWriter.write(openResources, game);
		GameFileWriter.write(game);

		try
		{
			GameFileWriterMbs.write(true, game);
		}
		catch(MbsSerializationException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * @param send send what was written to the running games as well
	 */
	private static void writeFiles(SWEditableResource r, boolean send) throws IOException
	{
		if(r instanceof EditableSprite s)
		{
			SpriteWriter.writeImages(s);
			if(send)
			{
				ResourcePackager.sendSprite(s);
			}
		}
		else if(r instanceof EditableBackground b)
		{
			BackgroundWriter.writeImages(b);
			if(send)
			{
				ResourcePackager.sendBackgroundAnimation(b);
			}
		}
		else if(r instanceof EditableTileset t)
		{
			TilesetWriter.writeImages(t);
			if(send)
			{
				ResourcePackager.sendTileset(t);
				t.getTiles().forEach(ResourcePackager::sendTile);
			}
		}
		else if(r instanceof EditableFont f)
		{
			FontWriter.writeFiles(f);
			if(send && f.isPrerendered() && f.getXML() != null)
			{
				ResourcePackager.sendBitmapFont(f);
			}
		}
		else if(r instanceof ISoundClip s)
		{
			SoundWriter.writeFiles(s);
			if(send)
			{
				ResourcePackager.sendSound(s);
			}
		}
	}

	/**
	 * Writes every resource of the shared ID space into resources/data.xml, by ascending ID, after
	 * a backup of the old file.
	 */
	static void writeResourceData(Game game) throws IOException
	{
		FileHelper.createBackup(game.getLocation("resources", "data.xml"));
		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("data");
		for(Resource r : game.getResources(SWResourceBuckets.RESOURCE_IDS))
		{
			if(r instanceof EditableResource er && r.getResourceType().getWriter() != null)
			{
				root.appendChild(IOHelper.write(doc, game, er, er.getID(), IOHelper.WriteType.TO_MEMORY, 0));
			}
		}
		doc.appendChild(root);
		game.getFile("resources").mkdirs();
		FileHelper.writeXMLToFile(doc, game.getFile("resources", "data.xml"));
	}
}
