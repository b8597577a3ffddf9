package callera.core.util.gfx;

/**
 * How a layer's pixels are combined with those under it, as the game engine (OpenFL) names
 * them; the key is the name written in scene files.
 */
public enum BlendMode
{
	Normal("normal"),
	Add("add"),
	Darken("darken"),
	Difference("difference"),
	Hardlight("hardlight"),
	Invert("invert"),
	Lighten("lighten"),
	Multiply("multiply"),
	Overlay("overlay"),
	Screen("screen"),
	Subtract("subtract");

	private final String key;

	BlendMode(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}
}
