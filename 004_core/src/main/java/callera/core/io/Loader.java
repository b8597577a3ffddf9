package callera.core.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Reads class-path resources, and reads and writes dictionary files, such as preferences and
 * build information. Each line of a dictionary holds one "key=value" pair, split at the first
 * '='; space around key and value is ignored, and blank lines and lines starting with '#' are
 * skipped.
 */
public final class Loader
{
	private static final Logger log = Logger.getLogger(Loader.class);

	private static final Map<String, Image> images = new ConcurrentHashMap<>();

	private Loader()
	{
	}

	public static void readLocalDictionary(String url, Map<String, ? super String> dict)
	{
		readLocalDictionary(url, dict, StandardCharsets.UTF_8.name());
	}

	/**
	 * Adds the file's pairs to dict. A file that can't be read is logged and adds nothing; bytes
	 * that are not valid in the charset read as U+FFFD.
	 */
	public static void readLocalDictionary(String url, Map<String, ? super String> dict, String charset)
	{
		try
		{
			for (String line : new String(Files.readAllBytes(Path.of(url)), Charset.forName(charset)).lines().toList())
			{
				int eq = line.indexOf('=');
				if (eq < 0 || line.trim().startsWith("#"))
					continue;
				dict.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
		catch (IOException e)
		{
			log.warn("Could not read " + url + ": " + e);
		}
	}

	public static void writeLocalDictionary(String path, Map<String, ?> dict) throws IOException
	{
		writeLocalDictionary(path, dict, StandardCharsets.UTF_8.name());
	}

	/**
	 * Writes the pairs sorted by key; pairs with a null value are left out.
	 */
	public static void writeLocalDictionary(String path, Map<String, ?> dict, String charset) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : new TreeMap<>(dict).entrySet())
		{
			if (entry.getValue() != null)
				sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		Files.writeString(new File(path).toPath(), sb, Charset.forName(charset));
	}

	/**
	 * A class-path resource, such as "res/global/splash.png".
	 *
	 * @throws IOException if there is none
	 */
	public static URL getResource(String path) throws IOException
	{
		URL url = Loader.class.getClassLoader().getResource(path);
		if (url == null)
			throw new IOException("Resource not found: " + path);
		return url;
	}

	public static byte[] getResourceAsByteArray(String path) throws IOException
	{
		try (InputStream in = getResource(path).openStream())
		{
			return in.readAllBytes();
		}
	}

	/**
	 * An image from the class path. A resource that is missing or can't be read is logged and
	 * gives a blank 16x16 image. With cache, the image is read once and then shared.
	 */
	public static Image getImage(String path, boolean cache)
	{
		return cache ? images.computeIfAbsent(path, Loader::readImage) : readImage(path);
	}

	private static Image readImage(String path)
	{
		try
		{
			BufferedImage image = ImageIO.read(getResource(path));
			if (image != null)
				return image;
			log.warn("Not an image: " + path);
		}
		catch (IOException e)
		{
			log.warn("Could not read image " + path + ": " + e.getMessage());
		}
		return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}
}
