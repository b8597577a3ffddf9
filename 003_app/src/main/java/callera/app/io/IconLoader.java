package callera.app.io;

import com.formdev.flatlaf.extras.FlatSVGIcon;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import callera.app.lnf.Lnf;

/**
 * Loads the editor's icons from the class path, by paths such as "res/common/question.png". A
 * path with no art behind it gives the blank icon. Icons are loaded once and shared.
 */
public final class IconLoader
{
	private static final Logger log = Logger.getLogger(IconLoader.class);

	private static final Map<String, ImageIcon> cache = new ConcurrentHashMap<>();
	private static final ImageIcon BLANK = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

	private IconLoader() {}

	public static ImageIcon loadIcon(String path)
	{
		return cache.computeIfAbsent(path, IconLoader::read);
	}

	/**
	 * @param allowSvg under FlatLaf, an SVG beside the PNG (same name, ".svg") is preferred; it
	 *            then comes as a FlatSVGIcon
	 */
	public static ImageIcon loadIcon(String path, boolean allowSvg)
	{
		if (allowSvg && Lnf.USE_FLATLAF)
		{
			String svgPath = path.replaceFirst("\\.png$", ".svg");
			if (!svgPath.equals(path) && resource(svgPath) != null)
			{
				return cache.computeIfAbsent(svgPath, p -> new FlatSVGIcon(p, IconLoader.class.getClassLoader()));
			}
		}
		return loadIcon(path);
	}

	/**
	 * The icon with a light copy one pixel below it, so it looks punched into the surface it sits
	 * on.
	 */
	public static ImageIcon loadPunchIcon(String path)
	{
		Image image = loadIcon(path).getImage();
		return cache.computeIfAbsent("punch:" + path, p ->
		{
			int w = image.getWidth(null);
			int h = image.getHeight(null);

			BufferedImage highlight = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = highlight.createGraphics();
			g.drawImage(image, 0, 0, null);
			g.setComposite(AlphaComposite.SrcIn);
			g.setColor(new java.awt.Color(255, 255, 255, 128));
			g.fillRect(0, 0, w, h);
			g.dispose();

			BufferedImage punched = new BufferedImage(w, h + 1, BufferedImage.TYPE_INT_ARGB);
			g = punched.createGraphics();
			g.drawImage(highlight, 0, 1, null);
			g.drawImage(image, 0, 0, null);
			g.dispose();
			return new ImageIcon(punched);
		});
	}

	public static ImageIcon getWarningIcon()
	{
		return loadIcon("res/common/warning.png");
	}

	/**
	 * An icon from a file on disk, such as the block icons of an engine extension; a missing file
	 * gives the blank icon.
	 */
	public static ImageIcon loadLocalIcon(String filePath)
	{
		return cache.computeIfAbsent("file:" + filePath, p ->
		{
			File file = new File(filePath);
			if (!file.isFile())
			{
				log.warn("Missing icon: " + filePath);
				return BLANK;
			}
			return new ImageIcon(file.getPath());
		});
	}

	public static ImageIcon getBlankIcon()
	{
		return BLANK;
	}

	private static URL resource(String path)
	{
		return IconLoader.class.getClassLoader().getResource(path);
	}

	private static ImageIcon read(String path)
	{
		URL url = resource(path);
		if (url == null)
		{
			log.warn("Missing icon: " + path);
			return BLANK;
		}
		return new ImageIcon(url);
	}
}
