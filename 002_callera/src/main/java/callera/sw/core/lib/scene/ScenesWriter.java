package callera.sw.core.lib.scene;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.TreeMap;

import mbs.io.MbsList;
import mbs.io.MbsWriter;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import callera.core.api.tasks.Task;
import callera.core.io.FileHelper;
import callera.core.lib.ProjectLocations;
import callera.engine.mbs.Typedefs;
import callera.engine.mbs.scene.MbsSceneHeader;
import callera.sw.core.lib.game.Game;

/**
 * Writes the game's list of scenes: scenes/scenes.xml, with the ID, name and description of each
 * scene (what GameFileReader reads), and its MBS form for the engine.
 */
public final class ScenesWriter
{
	private ScenesWriter() {}

	private static final Logger log = Logger.getLogger(ScenesWriter.class);

	/**
	 * Writes the list of the game's scenes. Failures are logged.
	 */
	public static void write(Game game)
	{
		List<SceneModel> scenes = game.getResources(SceneModel.class);

		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("scenes");
		for(SceneModel s : scenes)
		{
			root.appendChild(entry(doc, s.getID(), s.getName(), s.getDescription()));
		}
		doc.appendChild(root);
		writeList(game, doc);

		File out = game.getFile(ProjectLocations.CACHE, "mbs", "scenes", "scenes.mbs");
		out.getParentFile().mkdirs();
		MbsWriter writer = new MbsWriter(Typedefs.instance, false);
		MbsList<MbsSceneHeader> list = MbsSceneHeader.new_MbsSceneHeader_list(writer);
		list.allocateNew(scenes.size());
		for(SceneModel s : scenes)
		{
			MbsSceneHeader h = list.getNextObject();
			h.setId(s.getID());
			h.setName(s.getName());
			h.setDescription(s.getDescription());
		}
		writer.setRoot(list);
		writer.prepareForOutput();
		try
		{
			writer.writeToFile(out);
		}
		catch(UncheckedIOException e)
		{
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Makes the scene list again from the headers of the scenes (scenes/ID.xml), for when
	 * scenes.xml cannot be read, and writes it. A header that cannot be read is left out.
	 *
	 * @return the new list
	 */
	public static Document rebuildScenes(Task task, Game game)
	{
		task.setTaskState("Rebuilding the scene list");

		TreeMap<Integer, Element> headers = new TreeMap<Integer, Element>();
		File[] files = game.getFile("scenes").listFiles((dir, name) -> name.matches("\\d+\\.xml"));
		for(File f : files == null ? new File[0] : files)
		{
			try
			{
				Element header = FileHelper.readXMLFromFile(f).getDocumentElement();
				headers.put(Integer.parseInt(f.getName().replace(".xml", "")), header);
			}
			catch(IOException e)
			{
				log.error("Leaving out scene " + f + ": " + e.getMessage(), e);
			}
		}

		Document doc = FileHelper.newDocument();
		Element root = doc.createElement("scenes");
		headers.forEach((id, h) -> root.appendChild(entry(doc, id, h.getAttribute("name"), h.getAttribute("desc"))));
		doc.appendChild(root);
		writeList(game, doc);

		log.info("Rebuilt the scene list with " + headers.size() + " scenes.");
		return doc;
	}

	private static Element entry(Document doc, int ID, String name, String description)
	{
		Element e = doc.createElement("scene");
		e.setAttribute("id", String.valueOf(ID));
		e.setAttribute("name", name);
		e.setAttribute("desc", description);
		return e;
	}

	private static void writeList(Game game, Document doc)
	{
		try
		{
			FileHelper.writeXMLToFile(doc, game.getFile("scenes", "scenes.xml"));
		}
		catch(IOException e)
		{
			log.error(e.getMessage(), e);
		}
	}
}
