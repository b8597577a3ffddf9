/*
 * Sorts a file name into text, image, audio or other. It first checks the lower-cased extension
 * against three fixed sets. For names the sets miss, it falls back to the MIME type the JDK
 * guesses from the name. The sets take priority over the guess. For example, "Photo.PNG"
 * lowercases to "png" and is reported as IMAGE without consulting the JDK.
 */
package callera.app.sys;

import java.net.URLConnection;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * Tells the broad kind of a file from its name.
 */
public final class Mime
{
	public enum BasicType
	{
		TEXT,
		IMAGE,
		AUDIO,
		OTHER
	}

	private static final Set<String> TEXT = Set.of("txt", "xml", "json", "hx", "hxml", "html", "htm", "css", "js",
		"md", "csv", "properties", "yml", "yaml", "ini", "cfg", "java", "sh", "bat", "gitignore", "gitattributes");
	private static final Set<String> IMAGE = Set.of("png", "jpg", "jpeg", "gif", "bmp", "svg");
	private static final Set<String> AUDIO = Set.of("mp3", "ogg", "wav");

	private Mime() {}

	/**
	 * @param name a file name or path
	 */
	public static BasicType getTypeByName(String name)
	{
		String ext = FilenameUtils.getExtension(name).toLowerCase(Locale.ROOT);
		// When no extension was found but the base name starts with a dot, the text after that dot
		// is used as the extension instead.
		if (ext.isEmpty() && FilenameUtils.getName(name).startsWith("."))
		{
			ext = FilenameUtils.getName(name).substring(1).toLowerCase(Locale.ROOT);
		}
		if (TEXT.contains(ext))
			return BasicType.TEXT;
		if (IMAGE.contains(ext))
			return BasicType.IMAGE;
		if (AUDIO.contains(ext))
			return BasicType.AUDIO;

		// The guess returns null for names it does not know. Any guessed type outside text, image
		// and audio also falls through to OTHER.
		String guessed = URLConnection.guessContentTypeFromName(name);
		if (guessed != null)
		{
			if (guessed.startsWith("text/"))
				return BasicType.TEXT;
			if (guessed.startsWith("image/"))
				return BasicType.IMAGE;
			if (guessed.startsWith("audio/"))
				return BasicType.AUDIO;
		}
		return BasicType.OTHER;
	}
}
