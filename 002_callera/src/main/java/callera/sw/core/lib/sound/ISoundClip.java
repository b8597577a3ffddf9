package callera.sw.core.lib.sound;

import java.awt.Image;
import java.util.EnumMap;

import callera.app.io.IconLoader;
import callera.core.lib.ResourceType;
import callera.core.lib.resource.Resource;
import callera.core.lib.sound.SoundFormat;
import callera.sw.core.lib.atlas.AtlasResource;
import callera.sw.core.lib.game.Game;
import callera.sw.core.lib.resource.SWEditableResource;
import callera.sw.core.lib.resource.SWResourceTypes;

/**
 * A sound effect or piece of music, kept as resources/ID.mp3 and resources/ID.ogg. The bytes of
 * each format are held in memory only while set (by an editor or a copy), and written on save.
 */
public class ISoundClip extends SWEditableResource implements AtlasResource
{
	private static final Image ICON = IconLoader.loadIcon("res/menu/file/new/sound-big.png").getImage();

	private boolean stream;
	private final EnumMap<SoundFormat, byte[]> bytes;

	public ISoundClip(Game game, int ID, String name)
	{
		super(game, ID, name, "");
		this.bytes = new EnumMap<>(SoundFormat.class);
	}

	@Override
	public ResourceType getResourceType()
	{
		return SWResourceTypes.sound;
	}

	/**
	 * Whether it is music, streamed while it plays, rather than a sound effect.
	 */
	public boolean isStream()
	{
		return stream;
	}

	public void setStream(boolean stream)
	{
		this.stream = stream;
	}

	/**
	 * The bytes held for the format, null when none are.
	 */
	public byte[] getBytes(SoundFormat format)
	{
		return bytes.get(format);
	}

	/**
	 * Holds the bytes of the format; null lets go of them.
	 */
	public void setBytes(byte[] data, SoundFormat format)
	{
		if(data == null)
		{
			bytes.remove(format);
		}
		else
		{
			bytes.put(format, data);
		}
	}

	public byte[] getBytesMP3()
	{
		return getBytes(SoundFormat.MP3);
	}

	public void setBytesMP3(byte[] data)
	{
		setBytes(data, SoundFormat.MP3);
	}

	public byte[] getBytesOGG()
	{
		return getBytes(SoundFormat.OGG);
	}

	public void setBytesOGG(byte[] data)
	{
		setBytes(data, SoundFormat.OGG);
	}

	/**
	 * The size of the held bytes, the same at every scale.
	 */
	@Override
	public long[] getMemoryUsage(boolean onlyEnabled)
	{
		long sum = 0;
		for(byte[] b : bytes.values())
		{
			sum += b.length;
		}
		long[] usage = new long[Game.Scale.values().length];
		java.util.Arrays.fill(usage, sum);
		return usage;
	}

	@Override
	public Image getThumbnail()
	{
		return ICON;
	}

	@Override
	public ISoundClip copy()
	{
		ISoundClip copy = new ISoundClip(getGame(), getID(), getName());
		copy.setTo(this);
		return copy;
	}

	@Override
	public void setTo(Resource r)
	{
		ISoundClip o = (ISoundClip) r;
		setCommon(o);
		stream = o.stream;
		bytes.clear();
		bytes.putAll(o.bytes);
	}

	/**
	 * A sound refers to no other resource.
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
