package callera.sw.core.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

import callera.core.io.FileHelper;
import callera.core.io.XmlWriter;
import callera.sw.core.lib.game.Game;

/**
 * Brings a game's files into one layout, so that the same content is the same text (and a
 * version control diff shows only real changes).
 */
public final class GameFormatter
{
	private static final Logger log = Logger.getLogger(GameFormatter.class);

	private GameFormatter()
	{
	}

	/**
	 * Writes every XML file of the game again in XmlWriter's layout: the .xml files at the top of
	 * the game folder (game.xml among them) and in resources/, scenes/ and snippets/, and the
	 * design-mode behaviors (.design). A file already in that layout is left untouched; a file
	 * that cannot be read ends the formatting with an UncheckedIOException.
	 */
	public static void formatGame(Game game)
	{
		List<File> files = new ArrayList<>();
		for(File folder : new File[] { game.getFile(), game.getFile("resources"), game.getFile("scenes"), game.getFile("snippets") })
		{
			File[] list = folder.listFiles(f -> f.isFile() && FilenameUtils.isExtension(f.getName(), "xml", "design"));
			if(list != null)
			{
				Arrays.sort(list);
				files.addAll(Arrays.asList(list));
			}
		}

		for(File f : files)
		{
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				XmlWriter.writeToOutputStream(FileHelper.readXMLFromFile(f), out);
				byte[] formatted = out.toByteArray();
				if(!Arrays.equals(Files.readAllBytes(f.toPath()), formatted))
				{
					log.debug("Formatting " + f);
					Files.write(f.toPath(), formatted);
				}
			}
			catch(IOException e)
			{
				throw new UncheckedIOException("Could not format " + f, e);
			}
		}
	}
}
