/*
 * Saves fonts in three forms: the "font" element of the project file, the per-scale .fnt and .png
 * files of a prerendered font, and the .fnt.mbs description the engine reads. A font drawn from a
 * TrueType file is laid out and rendered here into the cache, while a BMFont description in XML or
 * text form is parsed into maps of attributes. Both paths end in writeFontMbs, which takes the
 * "info", "common" and "char" entries as string maps. The per-scale writers prefer what the editor
 * set for a scale and otherwise derive it from the 1x description and picture.
 */
package callera.sw.core.lib.font;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.newdawn.slick.tools.hiero.BMFontUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import callera.core.io.FileHelper;
import callera.core.lib.IProject;
import callera.core.lib.ProjectLocations;
import callera.core.lib.io.IOHelper;
import callera.engine.mbs.Typedefs;
import callera.engine.mbs.font.MbsFontChar;
import callera.engine.mbs.font.MbsFontFile;
import callera.engine.mbs.res.MbsFont;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.AbstractMbsWriter;
import callera.sw.core.util.gfx.SpriteUtil;
import mbs.io.MbsList;
import mbs.io.MbsObject;
import mbs.io.MbsWriter;

/**
 * Writes fonts: the "font" element, the description and picture files per scale, and the
 * .fnt.mbs form of a description the engine draws text from.
 */
public class FontWriter extends AbstractMbsWriter<EditableFont>
{
	/**
	 * The characters drawn for a font from a TrueType file.
	 */
	private static final int FIRST_CHAR = 32, LAST_CHAR = 126;

	/**
	 * Matches one key=value pair of a BMFont text line; a quoted value may hold spaces, and any
	 * other value runs to the next whitespace.
	 */
	private static final Pattern PAIR = Pattern.compile("(\\w+)=(\"[^\"]*\"|\\S+)");

	/**
	 * Only the settings go into the element; the description and picture of a prerendered font are
	 * written as separate files by writeFiles.
	 */
	@Override
	public Element write(Document doc, IProject project, EditableFont f, int ID, IOHelper.WriteType type, int option)
	{
		Element e = doc.createElement("font");
		f.writeCommon(e, ID);
		e.setAttribute("prerendered", String.valueOf(f.isPrerendered()));
		e.setAttribute("size", String.valueOf(f.getSize()));
		// Only the file's name is stored, and FontReader looks it up again under resources/.
		if(f.getFile() != null)
		{
			e.setAttribute("filename", f.getFile().getName());
		}
		return e;
	}

	/**
	 * The engine resource holds only the ID, the name and whether the font is prerendered; its
	 * glyphs come from the .fnt.mbs files.
	 */
	@Override
	public MbsObject writeMbs(MbsWriter mbs, IProject project, EditableFont f)
	{
		MbsFont m = new MbsFont(mbs);
		m.setId(f.getID());
		m.setName(f.getName());
		m.setPrerendered(f.isPrerendered());
		return m;
	}

	/**
	 * Cache files are named font-ID plus the scale suffix and extension under the cache's fonts
	 * folder; project files are ID plus the suffix under resources/.
	 */
	private static File target(EditableFont font, Game.Scale scale, String ext, boolean toCache)
	{
		return toCache
			? font.getGame().getFile(ProjectLocations.CACHE, "fonts", "font-" + font.getID() + scale.getSuffix() + ext)
			: font.getGame().getFile("resources", font.getID() + scale.getSuffix() + ext);
	}

	/**
	 * Writes the description of a prerendered font at the scale: the one the editor made for it,
	 * else the 1x one with its sizes scaled.
	 *
	 * @param toCache into the cache as font-ID.fnt instead of resources/ID.fnt
	 * @param onlyIfMissing leave a file that is there
	 */
	public static void writePrerenderedFontConfig(EditableFont font, Game.Scale scale, boolean toCache, boolean onlyIfMissing) throws IOException
	{
		// With onlyIfMissing, a file already on disk is kept, even if it is out of date.
		File out = target(font, scale, ".fnt", toCache);
		if(onlyIfMissing && out.exists())
		{
			return;
		}
		String config = font.getScaledConfigs() != null ? font.getScaledConfigs().get(scale) : null;
		if(config == null)
		{
			if(font.getXML() == null)
			{
				throw new IOException("The font " + font.getName() + " has no description.");
			}
			// At 1x the editor's description is written unchanged; at any other scale its sizes
			// are multiplied by the scale's value.
			config = scale == Game.Scale.X1 ? font.getXML() : scaleConfig(font.getXML(), scale.value);
		}
		FileUtils.writeStringToFile(out, config, StandardCharsets.UTF_8);
	}

	/**
	 * Writes the picture of a prerendered font at the scale: the one the editor made for it, else
	 * the 1x one resized.
	 *
	 * @see #writePrerenderedFontConfig(EditableFont, Game.Scale, boolean, boolean)
	 */
	public static void writePrerenderedFontImage(EditableFont font, Game.Scale scale, boolean toCache, boolean onlyIfMissing) throws IOException
	{
		File out = target(font, scale, ".png", toCache);
		if(onlyIfMissing && out.exists())
		{
			return;
		}
		// A picture the editor made for this scale takes precedence over resizing the 1x picture.
		BufferedImage img = font.getScaledImages() != null ? font.getScaledImages().get(scale) : null;
		if(img == null)
		{
			if(font.getImage() == null)
			{
				throw new IOException("The font " + font.getName() + " has no picture.");
			}
			img = SpriteUtil.rescaleImage(font.getImage(), scale, Game.Scale.X1);
		}
		// ImageIO.write does not create missing folders, so the parent folder is made first.
		out.getParentFile().mkdirs();
		ImageIO.write(img, "png", out);
	}

	/**
	 * Writes the description and picture of a prerendered font at every enabled scale.
	 */
	public static void writeFiles(EditableFont font) throws IOException
	{
		// A font drawn at build time, or a prerendered font without characters yet, has no files
		// to write.
		if(!font.isPrerendered() || font.getXML() == null)
		{
			return;
		}
		for(Game.Scale scale : font.getGame().projectScales.getEnabledScales())
		{
			writePrerenderedFontConfig(font, scale, false, false);
			writePrerenderedFontImage(font, scale, false, false);
		}
		// The 1x files are always written, even when 1x is not an enabled scale, because they are
		// what EditableFont loads back and what the other scales are derived from.
		if(!font.getGame().projectScales.isScaleEnabled(Game.Scale.X1))
		{
			writePrerenderedFontConfig(font, Game.Scale.X1, false, false);
			writePrerenderedFontImage(font, Game.Scale.X1, false, false);
		}
	}

	/**
	 * The description with every size multiplied by the factor and truncated.
	 */
	static String scaleConfig(String xml, float factor)
	{
		StringBuilder sb = new StringBuilder();
		// Only the listed size attributes are scaled, and character IDs stay as they are; a value
		// may hold several comma-separated numbers, such as padding="1,2,1,2".
		Matcher m = Pattern.compile("\\b(x|y|width|height|xoffset|yoffset|xadvance|padding|lineHeight|scaleW|scaleH|spacing|base)=\"(-?\\d+(?:,-?\\d+)*)\"").matcher(xml);
		while(m.find())
		{
			String[] parts = m.group(2).split(",");
			for(int i = 0; i < parts.length; i++)
			{
				// With factor 1.5, x="5" becomes 7 and -3 becomes -4, because the int cast
				// truncates toward zero; at factor 2, padding "1,2,1,2" becomes "2,4,2,4".
				parts[i] = String.valueOf((int) (Integer.parseInt(parts[i]) * factor));
			}
			String value = String.join(",", parts);
			// quoteReplacement keeps any '$' or '\' in the text from being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + "=\"" + value + "\""));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Draws a font from its TrueType file (or the system's sans-serif face) at the scale into the
	 * cache, as font-ID.png and its description font-ID.fnt.mbs (with the scale's suffix).
	 */
	public static void convertFontHX(EditableFont font, Game.Scale scale) throws IOException
	{
		Font face;
		// The point size grows with the scale, so 16 points at 2x draw at 32.
		float points = font.getSize() * scale.value;
		if(font.getFile() != null)
		{
			try
			{
				face = Font.createFont(Font.TRUETYPE_FONT, font.getFile()).deriveFont(points);
			}
			catch(FontFormatException e)
			{
				// A file that is not a valid font is reported as an IOException, so callers handle
				// a single exception type.
				throw new IOException("Not a TrueType font: " + font.getFile(), e);
			}
		}
		else
		{
			// The Font constructor takes a whole point size, so the scaled size is rounded here.
			face = new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(points));
		}

		// The 1x1 image only provides a Graphics2D to read the font metrics from, and its graphics
		// are disposed of at once.
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D sg = scratch.createGraphics();
		FontMetrics fm = sg.getFontMetrics(face);
		sg.dispose();

		// Characters go left to right in rows, one pixel apart, within a power-of-two width.
		int lineHeight = fm.getHeight();
		// The width is set for a roughly square sheet holding all 95 characters at the widest
		// advance: with an advance of 20 and a line height of 24, the square root of 95·20·24 is
		// about 213, which becomes 214 and is then rounded up to a power of two.
		int width = BMFontUtil.nextPowerOfTwo(Math.max(64, (int) Math.sqrt((LAST_CHAR - FIRST_CHAR + 1.0) * fm.getMaxAdvance() * lineHeight) + 1));
		int x = 0, y = 0;
		List<int[]> chars = new ArrayList<>();
		for(int c = FIRST_CHAR; c <= LAST_CHAR; c++)
		{
			// A character of zero width still gets a cell one pixel wide, so no two cells share a
			// position.
			int w = Math.max(1, fm.charWidth(c));
			// A character that would cross the right edge starts a new row, one line height plus
			// one pixel lower.
			if(x + w > width)
			{
				x = 0;
				y += lineHeight + 1;
			}
			// The entries follow the order of the keys array below (id, x, y, width, height,
			// xoffset, yoffset, xadvance), and xadvance keeps the true width, even when it is
			// zero.
			chars.add(new int[]{c, x, y, w, lineHeight, 0, 0, fm.charWidth(c)});
			x += w + 1;
		}
		// The last row starts at y, so y plus one line height is the height that must fit before
		// rounding up to a power of two.
		int height = BMFontUtil.nextPowerOfTwo(y + lineHeight);

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(face);
		g.setColor(Color.WHITE);
		for(int[] ch : chars)
		{
			// drawString places the baseline, so adding the ascent puts the top of each glyph at
			// the top of its cell.
			g.drawString(String.valueOf((char) ch[0]), ch[1], ch[2] + fm.getAscent());
		}
		g.dispose();

		Path dir = font.getGame().getFile(ProjectLocations.CACHE, "fonts").toPath();
		Files.createDirectories(dir);
		ImageIO.write(img, "png", dir.resolve("font-" + font.getID() + scale.getSuffix() + ".png").toFile());

		// No spacing entry is given here, so writeFontMbs uses its default of 0,0.
		Map<String, String> info = Map.of("face", face.getFontName(), "size", String.valueOf(Math.round(points)));
		Map<String, String> common = Map.of("lineHeight", String.valueOf(lineHeight), "base", String.valueOf(fm.getAscent()),
			"scaleW", String.valueOf(width), "scaleH", String.valueOf(height));
		List<Map<String, String>> charEntries = new ArrayList<>();
		String[] keys = {"id", "x", "y", "width", "height", "xoffset", "yoffset", "xadvance"};
		for(int[] ch : chars)
		{
			Map<String, String> entry = new LinkedHashMap<>();
			for(int i = 0; i < keys.length; i++)
			{
				entry.put(keys[i], String.valueOf(ch[i]));
			}
			charEntries.add(entry);
		}
		writeFontMbs(info, common, charEntries, dir.resolve("font-" + font.getID() + scale.getSuffix() + ".fnt.mbs"));
	}

	/**
	 * Converts a bitmap font description (BMFont XML, as the font editor writes, or BMFont text)
	 * into the MBS form the engine reads.
	 */
	public static void convertBitmapFontMbs(Path fnt, Path mbs) throws IOException
	{
		// The description is read as UTF-8, in both the XML and the text form.
		String text = Files.readString(fnt, StandardCharsets.UTF_8);
		Map<String, String> info = new LinkedHashMap<>();
		Map<String, String> common = new LinkedHashMap<>();
		List<Map<String, String>> chars = new ArrayList<>();

		// Text whose first non-blank character is '<' is taken as XML; anything else is parsed
		// line by line as BMFont text.
		if(text.stripLeading().startsWith("<"))
		{
			Document doc = FileHelper.readXMLFromString(text);
			// The wildcard visits every element in document order, so nesting is ignored and
			// "char" elements inside "chars" are found.
			NodeList all = doc.getElementsByTagName("*");
			for(int i = 0; i < all.getLength(); i++)
			{
				Element e = (Element) all.item(i);
				Map<String, String> attrs = new LinkedHashMap<>();
				NamedNodeMap map = e.getAttributes();
				for(int j = 0; j < map.getLength(); j++)
				{
					attrs.put(map.item(j).getNodeName(), map.item(j).getNodeValue());
				}
				// Only info, common and char entries are kept; page, kerning and any other entries
				// are skipped.
				sortEntry(e.getTagName(), attrs, info, common, chars);
			}
		}
		else
		{
			for(String line : text.split("\\R"))
			{
				// The first word of a line is its tag and the rest holds its pairs; a blank line
				// gives an empty tag, which sortEntry ignores.
				String[] parts = line.trim().split("\\s+", 2);
				Map<String, String> attrs = new LinkedHashMap<>();
				Matcher m = PAIR.matcher(parts.length > 1 ? parts[1] : "");
				while(m.find())
				{
					// Quotes are stripped, so face="Open Sans" is stored as Open Sans.
					attrs.put(m.group(1), m.group(2).replace("\"", ""));
				}
				sortEntry(parts[0], attrs, info, common, chars);
			}
		}
		writeFontMbs(info, common, chars, mbs);
	}

	private static void sortEntry(String tag, Map<String, String> attrs, Map<String, String> info, Map<String, String> common, List<Map<String, String>> chars)
	{
		// Repeated info or common entries merge, with later values overwriting earlier ones, while
		// each char entry adds one character.
		switch(tag)
		{
			case "info" -> info.putAll(attrs);
			case "common" -> common.putAll(attrs);
			case "char" -> chars.add(attrs);
			default -> {}
		}
	}

	private static int number(Map<String, String> m, String key)
	{
		String v = m.get(key);
		// A missing or empty value counts as 0, and a decimal one is truncated, so "12.7" gives
		// 12; text that is not a number throws NumberFormatException.
		return v == null || v.isEmpty() ? 0 : (int) Double.parseDouble(v);
	}

	private static void writeFontMbs(Map<String, String> info, Map<String, String> common, List<Map<String, String>> chars, Path out) throws IOException
	{
		MbsWriter writer = new MbsWriter(Typedefs.instance, false);
		MbsFontFile f = new MbsFontFile(writer);
		f.setFace(info.getOrDefault("face", ""));
		f.setSize(number(info, "size"));
		// Spacing is "horizontal,vertical", such as "1,2"; without a second number the vertical
		// spacing is 0.
		String[] spacing = info.getOrDefault("spacing", "0,0").split(",");
		f.setSpacingX(spacing[0].isEmpty() ? 0 : Integer.parseInt(spacing[0].trim()));
		f.setSpacingY(spacing.length > 1 ? Integer.parseInt(spacing[1].trim()) : 0);
		f.setLineHeight(number(common, "lineHeight"));
		f.setBase(number(common, "base"));
		f.setScaleW(number(common, "scaleW"));
		f.setScaleH(number(common, "scaleH"));
		// The list is sized to the number of entries, and getNextObject fills it in order, so the
		// loop must take exactly that many objects.
		MbsList<MbsFontChar> list = f.createChars(chars.size());
		for(Map<String, String> c : chars)
		{
			MbsFontChar ch = list.getNextObject();
			ch.setId(number(c, "id"));
			ch.setX(number(c, "x"));
			ch.setY(number(c, "y"));
			ch.setWidth(number(c, "width"));
			ch.setHeight(number(c, "height"));
			ch.setXoffset(number(c, "xoffset"));
			ch.setYoffset(number(c, "yoffset"));
			ch.setXadvance(number(c, "xadvance"));
		}
		// The root is set and prepared before writing; the folder is created because the cache
		// folder may not exist yet.
		writer.setRoot(f);
		writer.prepareForOutput();
		Files.createDirectories(out.toAbsolutePath().getParent());
		writer.writeToFile(out.toFile());
	}
}
