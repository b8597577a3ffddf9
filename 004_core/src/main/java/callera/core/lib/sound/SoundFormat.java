package callera.core.lib.sound;

public enum SoundFormat
{
	MP3("mp3"),
	OGG("ogg");

	private final String extension;

	SoundFormat(String extension)
	{
		this.extension = extension;
	}

	/**
	 * The file extension, without the dot.
	 */
	public String getExtension()
	{
		return extension;
	}
}
