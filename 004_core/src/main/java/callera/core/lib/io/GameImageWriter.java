package callera.core.lib.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

import callera.core.api.fs.LocationProvider;
import callera.core.api.fs.Locations;
import callera.core.lib.IProject;
import callera.core.util.gfx.ImageUtil;

/**
 * Holds the project's own pictures (icons, splash screens, snippet pictures) by name, and writes
 * the changed ones when the project is saved. A name is a path under the project folder without
 * the ".png".
 */
public class GameImageWriter
{
	private static final Logger log = Logger.getLogger(GameImageWriter.class);

	private final IProject project;
	private final Map<String, BufferedImage> images = new HashMap<>();
	private final Set<String> dirty = new HashSet<>();
	private final Set<String> removed = new HashSet<>();

	public GameImageWriter(IProject project)
	{
		this.project = project;
	}

	private File fileOf(String name)
	{
		return project.getFile(name + ".png");
	}

	/**
	 * The cached picture, else the one in the project folder; null when there is neither.
	 */
	public synchronized BufferedImage getImage(String name)
	{
		if(removed.contains(name))
		{
			return null;
		}
		BufferedImage img = images.get(name);
		if(img == null && fileOf(name).exists())
		{
			try
			{
				img = ImageIO.read(fileOf(name));
				images.put(name, img);
			}
			catch(IOException e)
			{
				log.error("Could not read " + fileOf(name), e);
			}
		}
		return img;
	}

	/**
	 * @param dirty whether the picture is to be written on the next save
	 */
	public synchronized void cacheImage(BufferedImage img, String name, boolean dirty)
	{
		images.put(name, img);
		removed.remove(name);
		if(dirty)
		{
			this.dirty.add(name);
		}
	}

	/**
	 * The picture's file is deleted on the next save.
	 */
	public synchronized void cacheImageRemoval(String name)
	{
		images.remove(name);
		dirty.remove(name);
		removed.add(name);
	}

	public synchronized boolean isDirty(String name)
	{
		return dirty.contains(name);
	}

	/**
	 * When the project has no such picture yet, caches the one at the path under the install
	 * folder, to be written on the next save.
	 */
	public synchronized void cacheDataIfMissing(String dataPath, String name)
	{
		if(fileOf(name).exists() || images.containsKey(name))
		{
			return;
		}
		File f = new File(LocationProvider.DefaultLocations.getLocation(Locations.INSTALL_FOLDER), dataPath);
		try
		{
			cacheImage(ImageUtil.readRasterImage(f), name, true);
		}
		catch(IOException e)
		{
			log.error("Could not read " + f, e);
		}
	}

	/**
	 * Like cacheDataIfMissing, for a picture among the program's resources ("res/..."), looked
	 * up on the class path first and then under the install folder.
	 */
	public synchronized void cacheResourceIfMissing(String resPath, String name)
	{
		if(fileOf(name).exists() || images.containsKey(name))
		{
			return;
		}
		try(InputStream in = GameImageWriter.class.getClassLoader().getResourceAsStream(resPath))
		{
			if(in != null)
			{
				cacheImage(ImageUtil.readRasterImage(in), name, true);
				return;
			}
		}
		catch(IOException e)
		{
			log.error("Could not read " + resPath, e);
			return;
		}
		cacheDataIfMissing(resPath, name);
	}

	/**
	 * Writes a picture as name.png under the project folder.
	 */
	public void writePNG(Image img, String name) throws IOException
	{
		File f = fileOf(name);
		f.getParentFile().mkdirs();
		if(!ImageIO.write(ImageUtil.getBufferedImageNoFallback(img), "png", f))
		{
			throw new IOException("No PNG writer for " + f);
		}
	}

	/**
	 * Writes every changed picture and deletes the removed ones. The handler is asked first; when
	 * it does not take a picture (returns false), the picture is written as name.png.
	 */
	public synchronized void flushModifiedCache(BiPredicate<String, BufferedImage> handler)
	{
		for(String name : removed)
		{
			if(fileOf(name).exists() && !fileOf(name).delete())
			{
				log.warn("Could not delete " + fileOf(name));
			}
		}
		removed.clear();
		for(String name : dirty)
		{
			BufferedImage img = images.get(name);
			if(img == null || handler.test(name, img))
			{
				continue;
			}
			try
			{
				writePNG(img, name);
			}
			catch(IOException e)
			{
				log.error("Could not write " + fileOf(name), e);
			}
		}
		dirty.clear();
	}

	/**
	 * Forgets every cached picture, written or not.
	 */
	public synchronized void clearCache()
	{
		images.clear();
		dirty.clear();
		removed.clear();
	}
}
