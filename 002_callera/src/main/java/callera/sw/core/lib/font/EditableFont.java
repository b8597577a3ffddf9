package callera.sw.core.lib.font;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.EnumMap;

import org.apache.log4j.Logger;

import callera.core.io.FileHelper;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.util.gfx.ImageUtil;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * A font. A prerendered font is a bitmap font drawn in the font editor: its characters lie in
 * resources/ID.png and their places in resources/ID.fnt (a BMFont XML description), with a copy
 * of each per enabled scale (ID@2x.png ...). Any other font is drawn from a TrueType file (or the
 * system's sans-serif face) at build time.
 */
public class EditableFont extends SWEditableResource implements AtlasResource
{
	private static final Logger log = Logger.getLogger(EditableFont.class);

	private boolean prerendered;
	private File file;
	private int size;
	private String xml;
	private BufferedImage image;
	private boolean read;
	private EnumMap<Game.Scale, BufferedImage> scaledImages;
	private EnumMap<Game.Scale, String> scaledConfigs;

	/**
	 * A new prerendered font without characters.
	 */
	public EditableFont(Game game, int ID, String name)
	{
		super(game, ID, name, "");
		this.prerendered = true;
		this.size = 16;
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.font;
	}

	public boolean isPrerendered()
	{
		return prerendered;
	}

	public void setPrerendered(boolean prerendered)
	{
		this.prerendered = prerendered;
	}

	/**
	 * The TrueType file of a font drawn at build time, null for the system face.
	 */
	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	/**
	 * The size, in points at 1x, a font from a TrueType file is drawn at.
	 */
	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	// Reads the 1x description and picture of a prerendered font once.
	private void readFiles()
	{
		if(read)
		{
			return;
		}
		read = true;
		File fnt = getGame().getFile("resources", getID() + ".fnt");
		File png = getGame().getFile("resources", getID() + ".png");
		try
		{
			if(xml == null && fnt.exists())
			{
				xml = FileHelper.readFileToString(fnt);
			}
			if(image == null && png.exists())
			{
				image = ImageUtil.readRasterImage(png);
			}
		}
		catch(IOException e)
		{
			log.error("Could not read the font " + getName(), e);
		}
	}

	/**
	 * The BMFont XML description at 1x, null for a font that has none yet.
	 */
	public String getXML()
	{
		readFiles();
		return xml;
	}

	public void setXML(String xml)
	{
		readFiles();
		this.xml = xml;
	}

	/**
	 * The picture of the characters at 1x.
	 */
	public BufferedImage getImage()
	{
		readFiles();
		return image;
	}

	public void setImage(BufferedImage image)
	{
		readFiles();
		this.image = image;
	}

	/**
	 * The pictures per scale set by the editor, null before it set any.
	 */
	public EnumMap<Game.Scale, BufferedImage> getScaledImages()
	{
		return scaledImages;
	}

	public void setScaledImages(EnumMap<Game.Scale, BufferedImage> scaledImages)
	{
		this.scaledImages = scaledImages;
	}

	/**
	 * The descriptions per scale set by the editor, null before it set any.
	 */
	public EnumMap<Game.Scale, String> getScaledConfigs()
	{
		return scaledConfigs;
	}

	public void setScaledConfigs(EnumMap<Game.Scale, String> scaledConfigs)
	{
		this.scaledConfigs = scaledConfigs == null ? null : new EnumMap<>(scaledConfigs);
	}

	/**
	 * The descriptions are to be written on the next save, with the pictures.
	 */
	public void markAsMustWriteXML()
	{
		markAsMustWrite();
	}

	@Override
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		BufferedImage img = getImage();
		return AtlasResource.perScale(getGame(), img == null ? 0 : (long) img.getWidth() * img.getHeight() * 4, onlyEnabled);
	}

	@Override
	public Image getThumbnail()
	{
		return getImage();
	}

	@Override
	public EditableFont copy()
	{
		EditableFont copy = new EditableFont(getGame(), getID(), getName());
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		EditableFont o = (EditableFont) r;
		setCommon(o);
		prerendered = o.prerendered;
		file = o.file;
		size = o.size;
		xml = o.getXML();
		image = o.getImage();
		read = true;
		scaledImages = o.scaledImages == null ? null : new EnumMap<>(o.scaledImages);
		scaledConfigs = o.scaledConfigs == null ? null : new EnumMap<>(o.scaledConfigs);
	}

	/**
	 * A font refers to no other resource.
	 */
	@Override
	public void resolve()
	{
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
